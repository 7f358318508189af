package com.weltetor.apollo.sdk.log;

/*
* 自定义染色日志回调方法，回调内容为按以下字段拼接的一行日志，字段间以 || 分隔
* pbs_apollo
* timestamp=yyyy-MM-dd HH:mm:ss //以当前时刻为基准
* testkey=<testkey>
* key=<userId>
* <userAttr>=<userAttrValue>
* */
public interface DyeingLogger {
    /**
     * Receives the complete joined line, which FeatureToggleImpl.allow builds.
     */
    void log(String message);
}
