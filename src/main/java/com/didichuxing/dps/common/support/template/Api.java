/*
 * Factory methods that wrap an ApiExecutor in an anonymous ApiService. of returns the service
 * without running it; execute builds the service, runs execute() at once and returns its result.
 */
package com.didichuxing.dps.common.support.template;

import com.didichuxing.dps.common.exception.ApiException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;

import org.slf4j.Logger;

/**
* <b>描述</b>: API接口服务工厂类<br> 
*/
public interface Api {

    public static <T extends BaseRequest, R extends BaseResult> ApiService<T, R> of(T request, R result, Logger logger, ApiExecutor<T, R> apiExecutor) {
        return new ApiService<T, R>(request, result, logger) {
            @Override
            public R doExecute(T request) throws ApiException {
                return apiExecutor.doExecute(request);
            }
        };
    }

    public static <T extends BaseRequest, R extends BaseResult> R execute(T request, R result, Logger logger, ApiExecutor<T, R> apiExecutor) {
        return new ApiService<T, R>(request, result, logger) {
            @Override
            public R doExecute(T apiRequest) throws ApiException {
                // Forwards the request held in the service's field rather than the apiRequest
                // argument.
                return apiExecutor.doExecute(this.request);
            }
        }.execute();
    }

}
