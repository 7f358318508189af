/*
 * Routes alert text to DingTalk or mail according to a NotifyContext, usually built through
 * NotifyContextBuilder and create. error() formats and logs the message and stops there when
 * AdminApolloConfig.notify_error_log_only is set. Otherwise it tags the message with the local
 * host and tries DingTalk: a webhook robot first, then a chat-id group message through FeigeUtils.
 * Mail is sent only when that does not succeed, and only if receivers exist. One static robot
 * client serves all helpers.
 */
package com.didichuxing.dps.monitor.service.common.utils;

import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.dps.common.utils.NetUtils;
import com.didichuxing.dps.monitor.service.remote.apollo.AdminApolloConfig;
import com.didichuxing.dps.monitor.service.remote.apollo.DpsMonitorCommonConfig;
import com.dingtalk.chatbot.DingtalkChatbotClient;
import com.dingtalk.chatbot.SendResult;
import com.dingtalk.chatbot.message.Message;
import com.dingtalk.chatbot.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifyHelper {

    private static final Logger LOGGER           = LoggerFactory.getLogger(NotifyHelper.class);

    /*** 钉钉机器人客户端 **/
    private static DingtalkChatbotClient DINGDING_CLIENT  = new DingtalkChatbotClient();

    /**
     * 通知上下文
     */
    private NotifyContext        notifyContext;

    public static NotifyHelper create(NotifyContextBuilder builder) {
        Assert.notNull(builder, "require[builder]");
        return new NotifyHelper(builder.build());
    }

    public NotifyHelper(NotifyContext notifyContext) {
        // Any NotifyContext implementation can be passed here directly, skipping the builder; its
        // getters are read again on each notification.
        Assert.notNull(notifyContext);
        this.notifyContext = notifyContext;
    }

    public void error(Exception ex, String messageFormat, Object... args) {
        String message = CommonUtils.formatString(messageFormat, args);
        LOGGER.error(message, ex);
        // The message is logged here with the stack trace and again without it inside
        // error(message), which also does the sending.
        error(message);
    }

    public void error(String messageFormat, Object... args) {
        error(CommonUtils.formatString(messageFormat, args));
    }

    public void error(String message) {
        if (StringUtils.isBlank(message)) {
            return;
        }

        LOGGER.error(message);
        // In log-only mode nothing leaves the process, not even mail.
        if (AdminApolloConfig.notify_error_log_only) {
            return;
        }

        // Example: "disk full" becomes "disk full(<host>)", where <host> is whatever NetUtils
        // reports for this machine.
        message = message + "(" + NetUtils.getLocalHost() + ")";

        // 优先发送钉钉消息，失败的话发邮件
        if (sendDingdingMessage(message)) {
            return;
        }

        // 有邮件接收人时发送邮件
        if (CollectionUtils.isNotEmpty(notifyContext.getMailReceivers())) {
            sendMailMessage(message);
        }
    }

    public boolean sendDingdingMessage(String message) {
        // A webhook wins over a chat id when both are set. With neither, false is returned and
        // error() falls back to mail.
        if (StringUtils.isNotBlank(notifyContext.getDingdingHook())) {
            return sendDingdingRobotMessage(new TextMessage(message));
        }

        if (StringUtils.isNotBlank(notifyContext.getDingdingChatId())) {
            return sendDingdingGroupMessage(message);
        }

        return false;
    }

    public boolean sendDingdingGroupMessage(String message) {
        // Callers must set a chat id; sendDingdingMessage calls this only after finding it not
        // blank.
        Assert.hasLength(notifyContext.getDingdingChatId(), "require[dingchatId]");
        return FeigeUtils.sendDingGroupMessage(notifyContext.getDingdingChatId(), message);
    }

    public boolean sendDingdingRobotMessage(Message message) {
        return sendDingdingRobotMessage(notifyContext.getDingdingHook(), message);
    }

    public boolean sendDingdingRobotMessage(String webHook, Message message) {
        Assert.hasLength(webHook, "require[webHook]");
        Assert.notNull(message, "require[message]");
        try {
            SendResult result =  DINGDING_CLIENT.send(webHook, message);
            // A send that returns but reports failure is logged with its result. Exceptions are
            // logged and also yield false, so callers see a single boolean either way.
            if (result.isSuccess() == false) {
                LOGGER.error("send dingding message not success, result[{}]", result);
            }
            return result.isSuccess();
        } catch (Exception ex) {
            LOGGER.error(
                    CommonUtils.formatString("send dingding message exception, webhook[{}], message[{}]",
                            webHook, message),
                    ex);
        }

        return false;
    }

    public boolean sendMailMessage(String content) {
        // A blank context title falls back to the configured default title.
        return sendMailMessage(
                StringUtils.defaultIfBlank(notifyContext.getMailTitle(),
                        DpsMonitorCommonConfig.default_mail_title),
                content);
    }

    public boolean sendMailMessage(String title, String content) {
        Assert.hasLength(title, "require[title]");
        Assert.hasLength(content, "require[content]");
        Assert.notEmpty(notifyContext.getMailReceivers(), "require[receivers]");
        // mail_suffix S is appended to each receiver and the list is joined with semicolons, e.g.
        // ann and bob give "annS;bobS". FeigeUtils then turns the semicolons into commas and,
        // since each name now contains S, adds no second suffix.
        String mailAddresses = StringUtils.join(notifyContext.getMailReceivers().stream()
                .map(s -> s + DpsMonitorCommonConfig.mail_suffix).collect(Collectors.toList()), ";");
        return FeigeUtils.sendEmail(mailAddresses, title, content, null);
    }

    public static class NotifyContextBuilder {

        private String    dingdingHook;

        private String    dingdingChatId;

        private String    mailTitle;

        /**
         * A set, so repeated receivers collapse to one, and the mailing order follows the set's
         * iteration rather than call order.
         */
        private Set<String> mailReceivers = new HashSet<>();

        public static NotifyContextBuilder start() {
            return new NotifyContextBuilder();
        }

        public NotifyContextBuilder dingdingHook(String hook) {
            this.dingdingHook = hook;
            return this;
        }

        public NotifyContextBuilder dingdingChatId(String chatId) {
            this.dingdingChatId = chatId;
            return this;
        }

        public NotifyContextBuilder mailTitle(String mailTitle) {
            this.mailTitle = mailTitle;
            return this;
        }

        /**
         * Adds to any receivers already given; null or empty input leaves the set unchanged.
         */
        public NotifyContextBuilder mailReceivers(String... receivers) {
            if (ArrayUtils.isEmpty(receivers)) {
                return this;
            }

            mailReceivers.addAll(Arrays.asList(receivers));
            return this;
        }

        public NotifyContextBuilder mailReceivers(List<String> receiversList) {
            if (CollectionUtils.isEmpty(receiversList)) {
                return this;
            }

            mailReceivers.addAll(receiversList);
            return this;
        }

        /**
         * The result is a live view of this builder, not a snapshot: later setter calls on the
         * same builder change what it returns.
         */
        public NotifyContext build() {
            return new InternalNotifyContext();
        }

        private class InternalNotifyContext implements NotifyContext {

            @Override
            public List<String> getMailReceivers() {
                // A fresh copy is returned on each call, so callers cannot change the builder's
                // set through it.
                return new ArrayList<>(mailReceivers);
            }

            @Override
            public String getDingdingHook() {
                return dingdingHook;
            }

            @Override
            public String getMailTitle() {
                return mailTitle;
            }

            @Override
            public String getDingdingChatId() {
                return dingdingChatId;
            }
        }
    }

    public interface NotifyContext {

        List<String> getMailReceivers();

        String       getDingdingHook();

        String       getMailTitle();

        String       getDingdingChatId();
    }
}
