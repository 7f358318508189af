package com.didichuxing.dps.demo.client.api;

import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.demo.client.request.CheckRequest;
import com.didichuxing.dps.demo.client.result.dto.CheckResultDTO;

/**
 * api服务
 *
 *
 */
public interface CheckApiService {

    /**
     * 业务校验
     *
     * @param checkRequest 请求
     * @return
     */
    SimpleResult<CheckResultDTO> invoke(CheckRequest checkRequest);
}
