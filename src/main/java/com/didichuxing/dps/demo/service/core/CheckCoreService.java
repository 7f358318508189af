/*
 * Looks up a check result for a user in two steps. It asks the permission facade first, and only
 * if access is granted does it query the DAO by the given value.
 */
package com.didichuxing.dps.demo.service.core;

import com.didichuxing.dps.demo.client.domain.CheckResultDO;
import com.didichuxing.dps.demo.service.dao.CheckDAO;
import com.didichuxing.dps.demo.service.dao.query.CheckQuery;
import com.didichuxing.dps.demo.service.remote.upm.UpmRemoteServiceFacade;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * CheckCoreService
 *
 */
@Service
public class CheckCoreService {
    @Resource
    private CheckDAO checkDAO;

    @Resource
    private UpmRemoteServiceFacade upmRemoteServiceFacade;


    public CheckResultDO getCheckResultDO(String userName,String checkValue) {

        boolean permitResult = upmRemoteServiceFacade.permit(userName);
        if (!permitResult) {
            // A denied user gets null, which callers cannot tell apart from a value with no
            // matching row.
            return null;
        }

        CheckQuery query = new CheckQuery();
        query.setValue(checkValue);

        return checkDAO.getByValue(query);
    }

}
