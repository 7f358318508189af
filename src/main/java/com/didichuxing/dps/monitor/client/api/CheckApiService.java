package com.didichuxing.dps.monitor.client.api;

import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.monitor.client.request.CheckRequest;
import com.didichuxing.dps.monitor.client.result.dto.CheckResultDTO;

/**
 * check相关对外API
 */
public interface CheckApiService {

    /**
     * check
     */
    SimpleResult<CheckResultDTO> invoke(CheckRequest request);
}
