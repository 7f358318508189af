/*
 * Runs a request in two steps, a check in beforeExecute followed by the work in doExecute, and
 * both write into one shared result object that starts out marked successful. Each exception type
 * is mapped to a failure code on that result. Parameter problems are recorded without logging,
 * while service, database and unexpected errors are also logged.
 */
package com.didichuxing.dps.common.support.template;

import com.didichuxing.dps.common.exception.ArgsCheckException;
import com.didichuxing.dps.common.exception.DpsServiceException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.utils.CommonUtils;

import java.sql.SQLException;

import org.slf4j.Logger;

public abstract class BizService<T extends BaseRequest, R extends BaseResult> extends
        AbstractTemplateService<T, R> implements TemplateSupport {

    public BizService(T request, R result, Logger logger) {
        super(request, result, logger);
    }

    @Override
    public R execute() {
        // Success is set first, so beforeExecute only has to call a fail method to stop the run;
        // doExecute is skipped whenever the result is no longer successful.
        Results.success(result);
        try {
            beforeExecute(request, result);
            if (result.isSuccess()) {
                doExecute(request, result);
            }
        } catch (ArgsCheckException ex) {
            // A failure already recorded by beforeExecute keeps its own code and message instead
            // of being replaced by ILLEGAL_PARAM.
            if (result.isSuccess()) {
                Results.fail(result, ResultCodes.ILLEGAL_PARAM.getCode(), ex.getMessage());
            }
        } catch (IllegalArgumentException ex) {
            Results.fail(result, ResultCodes.ILLEGAL_PARAM.getCode(), ex.getMessage());
        } catch (DpsServiceException ex) {
            Results.fail(result, ex.getErrorCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-DpsServiceException", calServiceId(BizService.class, ex)), ex);
        } catch (SQLException ex) {
            Results.fail(result, ResultCodes.ERROR_DB.getCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-SQLException", calServiceId(BizService.class, ex)), ex);
        } catch (Exception ex) {
            Results.fail(result, ResultCodes.EXCEPTION.getCode(), ex.getMessage());
            logger.error(CommonUtils.formatString("{}-UnexpectedException", calServiceId(BizService.class, ex)), ex);
        }

        return result;
    }

    public abstract void beforeExecute(T request, R result) throws ArgsCheckException, DpsServiceException;

    public abstract void doExecute(T request, R result) throws Exception;

}
