package com.didichuxing.dps.monitor.service.biz;

import com.didichuxing.dps.monitor.client.api.CheckApiService;

/**
 * Check相关业务服务
 */
public interface BizCheckService extends CheckApiService {

}
