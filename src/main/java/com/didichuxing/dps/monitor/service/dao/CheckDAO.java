/*
 * MyBatis mapper that looks up one check result by value; the query object is bound under the name
 * q for the mapped SQL.
 */
package com.didichuxing.dps.monitor.service.dao;

import com.didichuxing.dps.monitor.client.domain.CheckResultDO;
import com.didichuxing.dps.monitor.service.dao.query.CheckQuery;

import org.apache.ibatis.annotations.Param;

public interface CheckDAO {

    CheckResultDO getByValue(@Param("q") CheckQuery query);
}
