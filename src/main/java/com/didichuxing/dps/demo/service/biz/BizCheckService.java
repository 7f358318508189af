package com.didichuxing.dps.demo.service.biz;

import com.didichuxing.dps.demo.client.api.CheckApiService;

/**
 * 业务服务
 *
 *
 */
public interface BizCheckService extends CheckApiService {
}
