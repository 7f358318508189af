/*
 * Shared settings that Apollo fills from the common config of the dps_monitor namespace: the
 * notification service address, a fallback mail title and a mail address suffix.
 */
package com.didichuxing.dps.monitor.service.remote.apollo;

import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloBean;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloNamespace;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloValue;

/**
 * 公共配置
 */
@ApolloBean(configName = "common")
@ApolloNamespace("dps_monitor")
public class DpsMonitorCommonConfig {

    @ApolloValue(desc = "飞鸽服务地址")
    public static String feige_service_url;

    @ApolloValue(desc = "默认邮件标题")
    public static String default_mail_title = "dps-monitor告警";

    @ApolloValue(desc = "邮箱后缀")
    public static String mail_suffix = "@mail.example";
}
