/*
 * Adds one result code of its own, -1001 for a failed Spark data request, registered through
 * registerCustom next to the inherited ResultCodes.
 */
package com.didichuxing.dps.monitor.client.result;

import com.didichuxing.dps.common.result.ResultCode;
import com.didichuxing.dps.common.result.ResultCodes;

public class NCResultCodes extends ResultCodes {

    public static final ResultCode SPARK_QUERY_ERROR = registerCustom("-1001", "SPARK_QUERY_ERROR", "spark query error", "请求spark数据错误");

}
