/*
 * Static helpers that create BaseResult or SimpleResult objects, set their success flag, code and
 * message in place, and return the same object. success sets code 200 and clears the message. fail
 * sets the given code and a message formatted by CommonUtils.formatString.
 */
package com.didichuxing.dps.common.result;

import com.didichuxing.dps.common.utils.CommonUtils;

/**
 * Creates results and marks them successful or failed.
 */
public abstract class Results {

    public static BaseResult newBaseResult() {
        return success(new BaseResult());
    }

    public static <T> SimpleResult<T> newSimpleResult() {
        return success(new SimpleResult<T>());
    }

    public static <T> SimpleResult<T> newSimpleResult(T data) {
        return success(new SimpleResult<T>(), data);
    }

    public static <R extends BaseResult> R success(R result) {
        result.setSuccess(true);
        result.setCode(ResultCodes.SUCCESS.getCode());
        // Clearing matters when a result that failed earlier is reused as a success.
        result.setMessage(null);
        return result;
    }

    public static <T> SimpleResult<T> success(SimpleResult<T> result, T data) {
        success(result);
        result.setData(data);
        return result;
    }

    public static <R extends BaseResult> R fail(R result, ResultCode resultCode, String messageFormat, Object... args) {
        // Only the code string of the ResultCode is used; its own message is not copied.
        return fail(result, resultCode.getCode(), messageFormat, args);
    }

    public static <R extends BaseResult> R fail(R result, String code, String messageFormat, Object... args) {
        result.setSuccess(false);
        result.setCode(code);
        result.setMessage(CommonUtils.formatString(messageFormat, args));
        return result;
    }

    /**
     * Makes a failed result of the given type, which needs a public no-arg constructor.
     */
    public static <R extends BaseResult> R fail(Class<R> resultClass, ResultCode resultCode, String messageFormat, Object... args) {
        try {
            // A result class without an accessible no-arg constructor ends in an
            // IllegalArgumentException that names the class.
            return fail(resultClass.newInstance(), resultCode, messageFormat, args);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create result " + resultClass.getName(), e);
        }
    }
}
