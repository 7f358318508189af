/*
 * A MyBatis mapper that fetches one check result; the mapped SQL refers to the query as q.
 */
package com.didichuxing.dps.demo.service.dao;

import com.didichuxing.dps.demo.client.domain.CheckResultDO;
import com.didichuxing.dps.demo.service.dao.query.CheckQuery;

import org.apache.ibatis.annotations.Param;

public interface CheckDAO {

    CheckResultDO getByValue(@Param("q") CheckQuery query);
}
