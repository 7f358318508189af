/*
 * Integer error codes, numbered from 1001, for timeouts when requesting the tag service, codis and
 * locSvr.
 */
package com.weltetor.apollo.engine.common;

public class ErrnoConstant {
    // 请求标签服务超时
    public static final int REQUEST_TAG_TIMEOUT = 1001;

    // 请求codis超时
    public static final int REQUEST_CODIS_TIMEOUT = 1002;

    // 请求locSvr超时
    public static final int REQUEST_LOCSVR_TIMEOUT = 1003;
}
