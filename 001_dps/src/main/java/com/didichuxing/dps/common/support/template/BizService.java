package com.didichuxing.dps.common.support;

import com.didichuxing.dps.common.exception.ArgsCheckException;
import com.didichuxing.dps.common.exception.DpsServiceException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.result.ResultCode;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.utils.CommonUtils;

import java.sql.SQLException;

import org.slf4j.Logger;

public abstract class BizService<T extends BaseRequest, R extends BaseResult> extends
        AbstractTemplateService<T, R> implements TemplateSupport {

    public BizService(T request, R result, ServiceId serviceId, Logger logger) {
        super(request, result, serviceId, logger);
    }

    @Override
    public R execute() {
        // Marking success first lets beforeExecute reject a request by failing result. doExecute
        // runs only while result still reports success.
        Results.success(result);
        try {
            beforeExecute(request, result, serviceId, logger);
            if (result.isSuccess()) {
                doExecute(request, result, serviceId, logger);
            }
        } catch (ArgsCheckException ex) {
            // A failure already written by beforeExecute is kept rather than overwritten. Argument
            // errors are not logged.
            if (result.isSuccess()) {
                Results.fail(result, ResultCode.ILLEGAL_PARAM.getCode(), ex.getMessage());
            }
        } catch (IllegalArgumentException ex) {
            // Reported as ILLEGAL_PARAM "-101" like ArgsCheckException, and also not logged.
            Results.fail(result, ResultCode.ILLEGAL_PARAM.getCode(), ex.getMessage());
        } catch (DpsServiceException ex) {
            // The service exception's own error code goes into the result and may be null.
            Results.fail(result, ex.getErrorCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-DpsServiceException", this.serviceId), ex);
        } catch (SQLException ex) {
            // Database failures map to ERROR_DB "-102".
            Results.fail(result, ResultCode.ERROR_DB.getCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-SQLException", this.serviceId), ex);
        } catch (Exception ex) {
            Results.fail(result, ResultCode.EXCEPTION.getCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-UnexpectedException", this.serviceId), ex);
        }

        return result;
    }

    protected abstract void beforeExecute(T request, R result, ServiceId serviceId, Logger logger)
            throws ArgsCheckException, DpsServiceException;

    protected abstract void doExecute(T request, R result, ServiceId serviceId, Logger logger)
            throws DpsServiceException, SQLException;

}
