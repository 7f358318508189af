/*
 * Holds the Tableau monitoring settings as static fields that Apollo fills from the tableau
 * config, and serves its notification targets through NotifyHelper.NotifyContext in the same way
 * as AdminApolloConfig. The robot visit page also gives the server address: TableauServiceFacade
 * keeps only its scheme and authority. A preset session bean may be configured for use instead of
 * a robot login when the flag allows it. Errors whose message holds a keyword from the filter list
 * are only logged.
 */
package com.didichuxing.dps.monitor.service.remote.apollo;

import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloBean;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloNamespace;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloValue;
import com.didichuxing.dps.monitor.service.common.bean.TableauSessionBean;
import com.didichuxing.dps.monitor.service.common.utils.NotifyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tableau监控配置
 */
@ApolloBean(configName = "tableau")
@ApolloNamespace("dps_monitor")
public class TableauApolloConfig implements NotifyHelper.NotifyContext {

    @ApolloValue(desc = "机器人登录页，也是Tableau服务地址")
    public static String tableau_robot_visit_page = "http://tableau.corp.example/#/projects";

    @ApolloValue(desc = "使用配置的session，不用机器人登录")
    public static boolean allow_session_bean_custom = false;

    @ApolloValue(desc = "配置的session")
    public static TableauSessionBean tableau_session_conf;

    @ApolloValue(desc = "错误信息含有其中关键字时只打日志")
    public static List<String> error_filter_list = new ArrayList<>();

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
