/*
 * String constants for log tags that mark request entry and exit and the outcome of HTTP and MySQL
 * calls. Each value equals its constant name.
 */
package com.didichuxing.dps.common.support.log;

/**
 * 日志tag标记
 */
public interface LogTags {

    String _com_request_in = "_com_request_in";

    String _com_request_out = "_com_request_out";

    String _com_http_success = "_com_http_success";

    String _com_http_failure = "_com_http_failure";

    String _com_mysql_success = "_com_mysql_success";

    String _com_mysql_failure = "_com_mysql_failure";

}
