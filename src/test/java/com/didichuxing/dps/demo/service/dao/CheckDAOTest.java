/*
 * Runs the mapper against the database: looking up the value ok must return a row whose info is
 * also ok.
 */
package com.didichuxing.dps.demo.service.dao;

import com.didichuxing.dps.demo.TestBase;
import com.didichuxing.dps.demo.client.domain.CheckResultDO;
import com.didichuxing.dps.demo.service.dao.query.CheckQuery;

import javax.annotation.Resource;

import org.junit.Test;

/**
 * CheckDao 单元测试
 */
public class CheckDAOTest extends TestBase {

    @Resource
    private CheckDAO checkDAO;

    @Test
    public void testgetByValue() throws Exception {
        CheckQuery checkQuery = new CheckQuery();
        checkQuery.setValue("ok");
        CheckResultDO resultDO = checkDAO.getByValue(checkQuery);
        // The null check comes first, so a missing row fails the condition instead of throwing a
        // NullPointerException.
        test(resultDO, resultDO != null && "ok".equals(resultDO.getInfo()));
    }
}
