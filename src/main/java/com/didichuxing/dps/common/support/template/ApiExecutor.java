package com.didichuxing.dps.common.support.template;

import com.didichuxing.dps.common.exception.ApiException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;

/**
* <b>描述</b>: API处理器执行器接口<br> 
*/
public interface ApiExecutor<T extends BaseRequest, R extends BaseResult> {

    /**
     * 真正的执行业务逻辑的地方:<br>
     * 
     * @param request
     * @return
     * @throws ApiException
     */
    R doExecute(T request) throws ApiException;

}
