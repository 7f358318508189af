/*
 * Contract for a service that runs one request and returns its typed result.
 */
package com.didichuxing.dps.common.support;

import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.BaseResult;

public interface TemplateService<T extends BaseRequest, R extends BaseResult> {

    public R execute();

}
