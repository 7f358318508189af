package com.didichuxing.dps.common.support;

import com.didichuxing.dps.common.exception.ApiException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.result.ResultCode;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.utils.CommonUtils;

import org.slf4j.Logger;

public abstract class ApiService<T extends BaseRequest, R extends BaseResult> extends
        AbstractTemplateService<T, R> {

    public ApiService(T request, R result, ServiceId serviceId, Logger logger) {
        super(request, result, serviceId, logger);
    }

    /**
     * Any exception from doExecute becomes a failed result plus a log line and is never rethrown.
     */
    @Override
    public R execute() {
        try {
            // The return value replaces result, so a null return makes execute return null. When
            // an exception is thrown, the constructor's result is kept and marked failed.
            this.result = doExecute(request, serviceId, logger);
        } catch (ApiException ex) {
            Results.fail(result, ex.getErrorCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-ApiException", this.serviceId), ex);
        } catch (Exception ex) {
            // Failures other than ApiException get the generic EXCEPTION code "-100".
            Results.fail(result, ResultCode.EXCEPTION.getCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-UnexpectedException", this.serviceId), ex);
        }
        return result;
    }

    protected abstract R doExecute(T request, ServiceId serviceId, Logger logger) throws ApiException;

}
