/*
 * Looks up a check result by its value, but only for a user that the UPM remote facade permits.
 * For a user that is not permitted it returns null and never queries the DAO.
 */
package com.didichuxing.dps.monitor.service.core;

import com.didichuxing.dps.monitor.client.domain.CheckResultDO;
import com.didichuxing.dps.monitor.service.dao.CheckDAO;
import com.didichuxing.dps.monitor.service.dao.query.CheckQuery;
import com.didichuxing.dps.monitor.service.remote.upm.UpmRemoteServiceFacade;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CheckCoreService {

    @Resource
    private CheckDAO checkDAO;
    @Resource
    private UpmRemoteServiceFacade upmRemoteServiceFacade;

    public CheckResultDO getCheckResultDO(String userName, String checkValue) {
        boolean permit = upmRemoteServiceFacade.permit(userName);
        if(permit) {
            // The query carries only the value, and every other CheckQuery field keeps its
            // default.
            CheckQuery query = new CheckQuery();
            query.setValue(checkValue);
            return checkDAO.getByValue(query);
        } else {
            return null;
        }
    }
}
