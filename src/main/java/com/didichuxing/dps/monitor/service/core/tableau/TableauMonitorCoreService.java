/*
 * Probes Tableau on a schedule by listing projects with the session that TableauSessionCoreService
 * holds. It then classifies a failed result away from the probe thread. An unreachable server, 404
 * and 504 raise alerts. A 401 triggers a session refresh. Any other failure raises an alert unless
 * its message contains a configured filter keyword, in which case it is only logged. The probe
 * returns the raw result so callers can inspect the status themselves.
 */
package com.didichuxing.dps.monitor.service.core.tableau;

import com.alibaba.fastjson.JSONObject;
import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.common.support.concurrent.AsyncTaskExecutor;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.monitor.service.remote.apollo.TableauApolloConfig;
import com.didichuxing.dps.monitor.service.remote.tableau.TableauServiceFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class TableauMonitorCoreService extends AbstractTableauMonitorService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TableauMonitorCoreService.class);

    @Autowired
    private TableauSessionCoreService sessionCoreService;
    @Autowired
    private TableauServiceFacade tableauServiceFacade;
    @Autowired
    private AsyncTaskExecutor asyncTaskExecutor;

    /**
     * Fetches projects with the current session, hands the error checks on the result to the async
     * executor and returns it unchanged. Runs as the probe, the given pause after the previous call
     * ends.
     */
    @Scheduled(fixedDelayString = "${dps.monitor.tableau.probe-delay:60000}")
    public HttpResult<JSONObject> callProjectsApi(){
        // If no proven session is cached yet, getSessionBean() signs in with the browser robot, so
        // this call can block for up to that robot's wait.
        HttpResult<JSONObject> httpResult = tableauServiceFacade.getProjects(sessionCoreService.getSessionBean());
        // a call on this object bypasses @Async, so a 401's browser login would block the probe
        asyncTaskExecutor.execute(() -> notifyIfError(httpResult));
        return httpResult;
    }

    @Async
    public void notifyIfError(HttpResult<JSONObject> httpResult) {
        if(httpResult.isSuccess()){
            return;
        }
        switch (httpResult.getStatusCode()) {
            // This branch is reached when no HTTP response arrives at all, as when the server is
            // down. The alert then carries the facade's message.
            case HttpResult.ReturnCode.HTTP_ERROR_REQUEST:
                notifyHelper.error("严重错误：Tableau服务不可用[{}]", httpResult.getMessage());
                break;
            case 401:
                // refreshSession is synchronized and may run a browser sign-in. It keeps the new
                // session only if that session passes a projects call.
                sessionCoreService.refreshSession();
                break;
            case 404:
            case 504:
                // These statuses alert with only the code and leave out the message.
                notifyHelper.error("严重错误：Tableau服务[" + httpResult.getStatusCode() + "]");
                break;
            default:
                // Example: a 500 whose message is "read timeout", with "timeout" in the filter
                // list, is only logged. Any other 500 raises an alert.
                if(ignore(httpResult)){
                    Logs.error(LOGGER, "严重错误：Tableau服务请求不成功[{}], 错误信息[{}], ignore by filter", httpResult.getStatusCode(), httpResult.getMessage());
                } else {
                    notifyHelper.error("严重错误：Tableau服务请求不成功[{}], 错误信息[{}]", httpResult.getStatusCode(), httpResult.getMessage());
                }
        }
    }

    /**
     * Matches when any filter keyword is a substring of the message. An empty list or an empty
     * message never matches, so such failures always alert.
     */
    private boolean ignore(HttpResult<JSONObject> httpResult) {
        if(CollectionUtils.isEmpty(TableauApolloConfig.error_filter_list)){
            return false;
        }
        if(StringUtils.isEmpty(httpResult.getMessage())){
            return false;
        }
        return TableauApolloConfig.error_filter_list.stream().anyMatch(keyword -> httpResult.getMessage().contains(keyword));
    }
}
