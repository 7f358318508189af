/*
 * Adds one custom result code for a failed Spark data query to the shared set of result codes.
 */
package com.didichuxing.dps.demo.client.result;

import com.didichuxing.dps.common.result.ResultCode;
import com.didichuxing.dps.common.result.ResultCodes;

public class NCResultCodes extends ResultCodes {

    public static final ResultCode SPARK_QUERY_ERROR = registerCustom("-1001",
            "SPARK_QUERY_ERROR",
            "spark query error",
            "请求spark数据错误");
}
