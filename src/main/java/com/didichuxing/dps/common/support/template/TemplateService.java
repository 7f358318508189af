package com.didichuxing.dps.common.support.template;

import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;

/**
* <b>描述</b>: 模版服务接口<br> 
*/
public interface TemplateService<T extends BaseRequest, R extends BaseResult> {

    /**
     * 执行方法:
     * 
     * @return
     */
    public R execute();
}
