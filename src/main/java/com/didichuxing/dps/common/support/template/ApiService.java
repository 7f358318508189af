/*
 * Runs a request through the subclass's doExecute step and turns any Exception it throws into a
 * failed result rather than letting it escape. execute is the entry point that wraps the call,
 * logs each failure and returns the result object.
 */
package com.didichuxing.dps.common.support.template;

import com.didichuxing.dps.common.exception.ApiException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.utils.CommonUtils;

import org.slf4j.Logger;

public abstract class ApiService<T extends BaseRequest, R extends BaseResult> extends
        AbstractTemplateService<T, R> {

    public ApiService(T request, R result, Logger logger) {
        super(request, result, logger);
    }

    @Override
    public R execute() {
        // Whatever doExecute returns, including null, replaces the result given to the
        // constructor; if it throws, that assignment never happens and the constructor's result is
        // marked failed instead.
        try {
            this.result = doExecute(request);
        } catch (ApiException ex) {
            Results.fail(result, ex.getErrorCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-ApiException", calServiceId(ApiService.class, ex)), ex);
        } catch (Exception ex) {
            Results.fail(result, ResultCodes.EXCEPTION.getCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-UnexpectedException", calServiceId(ApiService.class, ex)), ex);
        }
        return result;
    }

    public abstract R doExecute(T request) throws ApiException;

}
