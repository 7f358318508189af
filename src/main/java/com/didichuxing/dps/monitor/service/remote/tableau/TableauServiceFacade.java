/*
 * Calls the Tableau web API for an already logged-in session. getProjects posts a fixed
 * getProjects request to the server address taken from the configured robot visit page. It
 * authenticates with the session's workgroup_session_id cookie and with its XSRF token, sent both
 * as a cookie and as a header. A transport failure comes back as a failed HttpResult instead of an
 * exception, so callers must check the result status.
 */
package com.didichuxing.dps.monitor.service.remote.tableau;

import com.alibaba.fastjson.JSONObject;
import com.didichuxing.dps.common.exception.HttpException;
import com.didichuxing.dps.common.http.HttpComponent;
import com.didichuxing.dps.common.http.request.HttpRequest;
import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.monitor.service.common.bean.TableauSessionBean;
import com.didichuxing.dps.monitor.service.remote.apollo.TableauApolloConfig;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Tableau服务接口，服务地址取自机器人登录页 TableauApolloConfig.tableau_robot_visit_page
 */
@Service
public class TableauServiceFacade {

    private static final String GET_PROJECTS_API  = "/vizportal/api/web/v1/getProjects";

    /**
     * Asks for at most 1000 projects starting at index 0; projects beyond that are not fetched.
     */
    private static final String GET_PROJECTS_BODY = "{\"method\":\"getProjects\",\"params\":{\"page\":{\"startIndex\":0,\"maxItems\":1000}}}";

    /**
     * Requests the project list with the session's cookies and XSRF token. Status 200 is success; any other
     * status gives a failed result with that status, and no answer at all (server down, timeout) gives status -400.
     */
    public HttpResult<JSONObject> getProjects(TableauSessionBean sessionBean) {
        // The server address is read from config on each call, so a changed visit page takes
        // effect on the next request.
        HttpRequest request = HttpRequest.newPost(serverUrl() + GET_PROJECTS_API, GET_PROJECTS_BODY);
        Map<String, String> cookies = new HashMap<>();
        cookies.put("workgroup_session_id", sessionBean.getWorkgroupSessionId());
        cookies.put("XSRF-TOKEN", sessionBean.getXsrfToken());
        request.setCookies(cookies);
        request.setHeaders(Collections.singletonMap("X-XSRF-TOKEN", sessionBean.getXsrfToken()));
        try {
            return HttpComponent.startDefault().request(request, JSONObject.class);
        } catch (HttpException ex) {
            // Only an IOException cause, such as a refused connection or a timeout, is turned into
            // a result; any other HttpException goes on to the caller.
            if (!(ex.getCause() instanceof IOException)) {
                throw ex;
            }
            HttpResult<JSONObject> result = new HttpResult<>();
            // HTTP_ERROR_REQUEST is the status callers see when no response arrived.
            result.setStatusCode(HttpResult.ReturnCode.HTTP_ERROR_REQUEST);
            return Results.fail(result, ResultCodes.EXCEPTION, "{}", ex.getMessage());
        }
    }

    /**
     * "http://host:port/#/projects" gives "http://host:port".
     */
    private static String serverUrl() {
        URI page = URI.create(TableauApolloConfig.tableau_robot_visit_page);
        // getRawAuthority keeps host, port and any user info as written, while the path and
        // fragment are dropped.
        return page.getScheme() + "://" + page.getRawAuthority();
    }
}
