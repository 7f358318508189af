/*
 * Factory methods that adapt a BizExecutor into an anonymous BizService that hands both
 * beforeExecute and doExecute to the executor. of gives the service back so the caller can run it
 * later. execute runs it at once and returns its result, so the executor's hooks run inside
 * BizService's own execute flow.
 */
package com.didichuxing.dps.common.support.template;

import com.didichuxing.dps.common.exception.ArgsCheckException;
import com.didichuxing.dps.common.exception.DpsServiceException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;

import org.slf4j.Logger;

/**
* <b>描述</b>: 业务接口服务工厂类<br> 
*/
public interface Biz {

    public static <T extends BaseRequest, R extends BaseResult> BizService<T, R> of(T request, R result, Logger logger, BizExecutor<T, R> bizExecutor) {
        return new BizService<T, R>(request, result, logger) {
            @Override
            public void beforeExecute(T request, R result) throws ArgsCheckException, DpsServiceException {
                bizExecutor.beforeExecute(request, result);
            }

            @Override
            public void doExecute(T request, R result) throws Exception {
                bizExecutor.doExecute(request, result);
            }
        };
    }

    /**
     * Same adapter as of, but the caller gets only the result and the service instance is not
     * kept.
     */
    public static <T extends BaseRequest, R extends BaseResult> R execute(T request, R result, Logger logger, BizExecutor<T, R> bizExecutor) {
        return new BizService<T, R>(request, result, logger) {
            @Override
            public void beforeExecute(T request, R result) throws ArgsCheckException, DpsServiceException {
                bizExecutor.beforeExecute(request, result);
            }

            @Override
            public void doExecute(T request, R result) throws Exception {
                bizExecutor.doExecute(request, result);
            }
        }.execute();
    }

}
