/*
 * Mixin interface for DDMQ helpers that maps the application's environment tag to a Carrera Env
 * and turns a Carrera thrift Result into the common BaseResult.
 */
package com.didichuxing.dps.mq.ddmq.common;

import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.support.context.EnvironmentEnum;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.dps.mq.common.exception.DDMQConfigException;
import com.garmetro.carrera.sd.Env;
import com.garmetro.carrera.thrift.Result;

public interface DDMQSupport {

    String DEFAULT_BODY_CHARSET = "UTF-8";

    /**
     * DEV and TEST both go to Env.Test, PRE to Preview and PROD to Product. Any other constant
     * throws DDMQConfigException, and a null argument makes the switch throw NullPointerException.
     */
    static Env calDDMQEnv(EnvironmentEnum environmentEnum) {
        switch (environmentEnum) {
            case DEV:
            case TEST:
                return Env.Test;
            case PRE: return Env.Preview;
            case PROD: return Env.Product;
            default: throw new DDMQConfigException(CommonUtils.formatString("invalid environment[{}]", environmentEnum));
        }
    }


    default Env getDDMQEnv(EnvironmentEnum environmentEnum) {
        return calDDMQEnv(environmentEnum);
    }

    /**
     * Code 0 yields a plain success result; any other code, e.g. 7, yields a failed
     * ResultCodes.ERROR result whose message carries the remote code and msg.
     */
    default BaseResult ret2BaseResult(Result ret) {
        if (ret.code == 0) {
            return Results.newBaseResult();
        }
        return Results.fail(BaseResult.class, ResultCodes.ERROR, "remote ret, code[{}], message[{}]",
                ret.code, ret.msg);
    }
}
