/*
 * Holds the admin alert settings as static fields that Apollo fills from the admin config of the
 * dps_monitor namespace. It exposes them through NotifyHelper.NotifyContext, so notification code
 * can read the mail receivers, mail title, webhook and chat id without knowing this class. The
 * getters return the static fields as they are at each call, so a later change to a field shows up
 * on the next read.
 */
package com.didichuxing.dps.monitor.service.remote.apollo;

import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloBean;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloNamespace;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloValue;
import com.didichuxing.dps.monitor.service.common.utils.NotifyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员通知配置
 */
@ApolloBean(configName = "admin")
@ApolloNamespace("dps_monitor")
public class AdminApolloConfig implements NotifyHelper.NotifyContext {

    @ApolloValue(desc = "错误只打日志，不发通知")
    public static boolean notify_error_log_only = false;

    @ApolloValue(desc = "钉钉机器人webhook")
    public static String dingding_hook;

    @ApolloValue(desc = "钉钉群chatId，经飞鸽发送")
    public static String dingding_chat_id;

    @ApolloValue(desc = "邮件标题")
    public static String mail_title;

    @ApolloValue(desc = "邮件接收人")
    public static List<String> mail_receivers = new ArrayList<>();

    @Override
    public List<String> getMailReceivers() {
        return mail_receivers;
    }

    @Override
    public String getDingdingHook() {
        return dingding_hook;
    }

    @Override
    public String getMailTitle() {
        return mail_title;
    }

    @Override
    public String getDingdingChatId() {
        return dingding_chat_id;
    }
}
