/*
 * Defines a code-and-description pair, with shared constants for success, generic exception, bad
 * parameter and database error outcomes. Codes are strings, so INVALID holds INVALID_CODE_NUMER as
 * its decimal text.
 */
package com.didichuxing.dps.common.result;

/**
 * 服务调用结果代码
 * 
 */
public interface ResultCode {
    public final int INVALID_CODE_NUMER = -999999;

    public ResultCode INVALID = new BaseResultCode(String.valueOf(INVALID_CODE_NUMER), "INVALID");

    public ResultCode SUCCESS = new BaseResultCode("200", "SUCCESS");

    public ResultCode EXCEPTION = new BaseResultCode("-100", "EXCEPTION");
    public ResultCode ILLEGAL_PARAM = new BaseResultCode("-101", "ILLEGAL_PARAM");
    public ResultCode ERROR_DB = new BaseResultCode("-102", " ERROR_DB");

    public String getCode();

    public String getDesc();

    /**
     * The fields are set once by the constructor and have no setters.
     */
    class BaseResultCode implements ResultCode {

        private String code;
        private String desc;

        public BaseResultCode(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

    }

}
