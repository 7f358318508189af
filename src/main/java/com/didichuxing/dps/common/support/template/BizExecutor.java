package com.didichuxing.dps.common.support.template;

import com.didichuxing.dps.common.exception.ArgsCheckException;
import com.didichuxing.dps.common.exception.DpsServiceException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;

/**
* <b>描述</b>: 业务处理器执行器接口<br> 
*/
public interface BizExecutor<T extends BaseRequest, R extends BaseResult> extends TemplateSupport {

    /**
     * 执行前的扩展接口:
     * 
     * @param request
     * @param result
     * @throws ArgsCheckException
     * @throws DpsServiceException
     */
    void beforeExecute(T request, R result) throws ArgsCheckException, DpsServiceException;

    /**
     * 真正的执行业务逻辑的地方:<br>
     * 
     * @param request
     * @param result
     * @throws Exception
     */
    void doExecute(T request, R result) throws Exception;

}
