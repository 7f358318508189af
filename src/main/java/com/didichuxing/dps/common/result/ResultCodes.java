/*
 * Holds shared ResultCode constants, each an immutable SimpleResultCode built by registerCustom
 * from a code, a name, a machine message and a display message. Subclasses can call the protected
 * registerCustom to define more codes. It only constructs an object and keeps no registry, so
 * nothing checks for repeated codes.
 */
package com.didichuxing.dps.common.result;

/**
 * Common result codes; applications add their own with {@link #registerCustom}.
 */
public class ResultCodes {

    /**
     * The success code is the string "200". Results.success copies it onto every successful
     * result.
     */
    public static final ResultCode SUCCESS = registerCustom("200", "SUCCESS", "success", "成功");

    public static final ResultCode ERROR = registerCustom("-1", "ERROR", "error", "错误");
    public static final ResultCode EXCEPTION = registerCustom("-100", "EXCEPTION", "exception", "系统异常");
    public static final ResultCode ILLEGAL_PARAM = registerCustom("-101", "ILLEGAL_PARAM", "illegal param", "参数错误");
    public static final ResultCode ERROR_DB = registerCustom("-102", "ERROR_DB", "db error", "数据库错误");
    public static final ResultCode DATA_NOT_EXIST = registerCustom("-103", "DATA_NOT_EXIST", "data not exist", "数据不存在");

    protected static ResultCode registerCustom(String code, String name, String message, String displayMessage) {
        return new SimpleResultCode(code, name, message, displayMessage);
    }

    /**
     * Private, so outside code sees only the ResultCode interface.
     */
    private static class SimpleResultCode implements ResultCode {

        private final String code;
        private final String name;
        private final String message;
        private final String displayMessage;

        SimpleResultCode(String code, String name, String message, String displayMessage) {
            this.code = code;
            this.name = name;
            this.message = message;
            this.displayMessage = displayMessage;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getDisplayMessage() {
            return displayMessage;
        }

        @Override
        public String toString() {
            // Renders as name(code), e.g. ILLEGAL_PARAM(-101).
            return name + "(" + code + ")";
        }
    }
}
