/*
 * Routes text notifications for one NotifyContext to DingTalk, falling back to mail. sendMessage
 * does nothing for blank text and logs error messages. When the context is log-only it stops
 * there; otherwise it hands the send to a shared thread pool together with the caller's trace
 * context. The task tries DingTalk for the per-level context and then the default, and mails the
 * default receivers only when no DingTalk send succeeded. A DingTalk send goes through a robot
 * webhook if one is set, else through FeigeHelper by chat id. A process-wide default instance is
 * set once through setDefaultContext and read through withDefault and feige.
 */
package com.didichuxing.dps.common.notify;

import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.notify.support.MessageBuidler;
import com.didichuxing.dps.common.support.concurrent.NamedThreadFactory;
import com.didichuxing.dps.common.support.context.RequestLevelEnum;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.trace.TraceContext;
import com.didichuxing.dps.common.support.trace.Traces;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.dingtalk.chatbot.DingtalkChatbotClient;
import com.dingtalk.chatbot.SendResult;
import com.dingtalk.chatbot.message.MarkdownMessage;
import com.dingtalk.chatbot.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知处理工具
 * <p/>
 * 使用默认实例前必须已经执行过{@link NotifyHelper#setDefaultContext(NotifyContext)}
 *
 */
public class NotifyHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(NotifyHelper.class);

    /**
     * 发送到钉钉的消息客户端
     */
    private static DingtalkChatbotClient DINGDING_CLIENT = new DingtalkChatbotClient();

    /**
     * volatile so withDefault, which reads without locking, sees the instance published inside the
     * synchronized setDefaultContext.
     */
    private static volatile NotifyHelper DEFAULT_INSTANCE;

    private NotifyContext notifyContext;
    private FeigeHelper feigeHelper;
    /**
     * 10 core threads and up to 100, with extra threads ending after 60 seconds idle.
     * SynchronousQueue holds no tasks, so each submit needs an idle or new thread. With 100 busy
     * threads, CallerRunsPolicy runs the task on the caller, which makes sendMessage synchronous
     * in that case.
     */
    private static final ExecutorService pool = new ThreadPoolExecutor(10, 100, 60L,
            TimeUnit.SECONDS, new SynchronousQueue<>(), new NamedThreadFactory("notify-helper-pool"),
            new ThreadPoolExecutor.CallerRunsPolicy());

    public NotifyHelper(NotifyContext notifyContext) {
        Assert.notNull(notifyContext);
        this.notifyContext = notifyContext;
        // The FeigeHelper shares this context, so both send paths see the same settings.
        this.feigeHelper = new FeigeHelper(notifyContext);
    }

    public static NotifyHelper create(NotifyContextBuilder builder) {
        Assert.notNull(builder, "require[builder]");
        // build() returns a context that reads the builder's fields live, so later builder calls
        // change this helper's settings too.
        return new NotifyHelper(builder.build());
    }

    public static NotifyHelper create(NotifyContext context) {
        Assert.notNull(context, "require[context]");
        return new NotifyHelper(context);
    }

    public static synchronized void setDefaultContext(NotifyContext defaultContext) {
        Assert.notNull(defaultContext);
        // Only the first call takes effect; later calls, even with a different context, are
        // ignored without error.
        if (DEFAULT_INSTANCE == null) {
            DEFAULT_INSTANCE = new NotifyHelper(defaultContext);
        }
    }

    public static FeigeHelper feige() {
        return withDefault().getFeigeHelper();
    }

    public static NotifyHelper withDefault() {
        // Throws until setDefaultContext has run at least once.
        if (DEFAULT_INSTANCE == null) {
            throw new IllegalStateException(
                    "DEFAULT_INSTANCE not set, call NotifyHelper.setDefault first");
        }
        return DEFAULT_INSTANCE;
    }

    /**
     * 打印错误日志，并发送错误消息通知
     */
    public void logAndSendErrorMessage(Exception ex, String messageFormat, Object... args) {
        String message = CommonUtils.formatString(messageFormat, args);
        // The exception is appended as its toString and logged here with its stack trace;
        // sendMessage then logs the text again, because it is sent as an error message.
        if (ex != null) {
            message += "\n异常信息：" + ex.toString();
            Logs.error(ex, LOGGER, message);
        }
        logAndSendErrorMessage(message);
    }

    /**
     * 打印错误日志，并发送错误消息通知
     */
    public void logAndSendErrorMessage(String messageFormat, Object... args) {
        sendMessage(CommonUtils.formatString(messageFormat, args), true);
    }

    /**
     * 发送消息通知
     */
    public void sendMessage(String message) {
        sendMessage(message, false);
    }

    /**
     * 发送消息
     */
    public void sendMessage(String message, boolean isErrorMessage) {
        // Blank text is neither logged nor sent.
        if (StringUtils.isBlank(message)) {
            return;
        }
        if (isErrorMessage) {
            Logs.error(LOGGER, message);
        }
        // Log-only stops before any network work; error messages were already logged just above.
        if (notifyContext.isLogOnly()) {
            return;
        }
        // Captured on the caller thread, copied into the pool thread and reset in finally, so a
        // reused pool thread does not carry this trace into its next task.
        TraceContext traceContext = TraceContext.create();
        pool.submit(() -> {
            Traces.copy(traceContext);
            try {
                // Mail is sent only when every DingTalk attempt failed, and only when default
                // receivers exist, since sendMailMessage asserts that they do.
                if (sendDingdingMessage(message)) {
                    return;
                }
                if (CollectionUtils.isNotEmpty(notifyContext.getDefaultMailReceivers())) {
                    sendMailMessage(message);
                }
            } catch (Exception ex) {
                // Failures, including assertion errors and exceptions from the group-message HTTP
                // call, are only logged; the caller has already returned from submit.
                Logs.error(ex, LOGGER, "sendMessage error");
            } finally {
                Traces.reset();
            }
        });
    }

    /**
     * 发送钉钉消息
     */
    public boolean sendDingdingMessage(String message) {
        // For a non-Default level with its own context, that context is tried first. The default
        // context is always sent as well; the result is true when either send went through.
        boolean result = false;
        // 特定Level处理
        if (Traces.getLevelEnum() != RequestLevelEnum.Default) {
            // In sendMessage's task this reads the trace copied from the submitting thread.
            CustomLevelContext customLevelContext = notifyContext
                    .getCustomLevelContext(Traces.getLevelEnum());
            if (customLevelContext != null) {
                // 尝试发送Level对应的钉钉信息
                result = sendDingdingMessage(customLevelContext, message);
            }
        }
        return sendDingdingMessage(notifyContext, message) || result;
    }

    private boolean sendDingdingMessage(LevelContext levelContext, String message) {
        if (levelContext == null) {
            return false;
        }
        // The webhook takes precedence: with both hook and chat id set, only the robot message is
        // sent; the chat id is used only when the hook is blank.
        if (StringUtils.isNotBlank(levelContext.getDingdingHook())) {
            return sendDingdingRobotMessage(levelContext.getDingdingHook(), getRobotMessage(message));
        }
        if (StringUtils.isNotBlank(levelContext.getDingdingChatId())) {
            return sendDingdingGroupMessage(levelContext.getDingdingChatId(), message);
        }
        return false;
    }

    /**
     * 发送钉钉群消息
     */
    public boolean sendDingdingGroupMessage(String dingdingChatId, String message) {
        Assert.hasLength(dingdingChatId, "require[dingdingChatId]");
        // The text is wrapped as a plain-text body by MessageBuidler before FeigeHelper posts it.
        return feigeHelper.sendDingGroupMessage(dingdingChatId,
                MessageBuidler.forType(MessageBuidler.ContentTypeEnum.PlainText)
                        .content(message).getMessageBody());
    }

    /**
     * 钉钉发送消息.
     *
     * @param webHook 钉钉群机器人webhook
     * @param message 消息信息
     */
    public boolean sendDingdingRobotMessage(String webHook, Message message) {
        Assert.hasLength(webHook, "require[webHook]");
        Assert.notNull(message, "require[message]");
        try {
            // An unsuccessful result is logged and gives false, and any exception is caught and
            // also gives false, so this path never throws past the assertions.
            SendResult result = DINGDING_CLIENT.send(webHook, message);
            if (!result.isSuccess()) {
                Logs.error(LOGGER, "send dingding message not success, result[{}]", result);
            }
            return result.isSuccess();
        } catch (Exception ex) {
            Logs.error(ex, LOGGER, "send dingding message exception, webhook[{}], message[{}]",
                    webHook, message);
            return false;
        }
    }

    /**
     * 发送邮件消息
     */
    public boolean sendMailMessage(String content) {
        return sendMailMessage(notifyContext.getDefaultMailTitle(), content);
    }

    /**
     * 发送邮件消息
     */
    public boolean sendMailMessage(String title, String content) {
        Assert.hasLength(title, "require[title]");
        Assert.hasLength(content, "require[content]");
        // The assertion fails for empty receivers; sendMessage checks this before calling, direct
        // callers must do so themselves.
        Assert.notEmpty(notifyContext.getDefaultMailReceivers(), "require[receivers]");
        // Example with suffix "@s": " ;bob; " trims to ";bob;", loses one trailing and one leading
        // ';' to become "bob", then gets "bob@s". The suffix is appended to every entry. The ';'
        // join is turned back into commas by FeigeHelper.sendEmail.
        String mailAddresses = StringUtils.join(notifyContext.getDefaultMailReceivers().stream()
                .map(s -> StringUtils.removeStart(StringUtils.removeEnd(s.trim(), ";"), ";") +
                        notifyContext.getMailSuffix())
                .collect(Collectors.toList()), ";");
        // The content is wrapped as an HTML body, and a null cc is sent as an empty copy list.
        return feigeHelper.sendEmail(mailAddresses, title, MessageBuidler.forType(
                MessageBuidler.ContentTypeEnum.Html).content(content).getMessageBody(), null);
    }

    private Message getRobotMessage(String content) {
        MarkdownMessage message = new MarkdownMessage();
        // The whole text serves as both the markdown title and the body.
        message.setTitle(content);
        message.add(MessageBuidler.forType(MessageBuidler.ContentTypeEnum.RobotMessage)
                .content(content).getMessageBody());
        return message;
    }

    public FeigeHelper getFeigeHelper() {
        return feigeHelper;
    }

    /**
     * {@link NotifyContext}的构造类
     */
    public static class NotifyContextBuilder {
        private String feigeServiceUrl;
        private String feigeToken;
        private String dingdingHook;
        private String dingdingChatId;
        private String mailTitle;
        /**
         * A HashSet, so duplicate receivers collapse and insertion order is not kept.
         */
        private Set<String> mailReceivers = new HashSet<>();

        /**
         * 创建{@link NotifyContextBuilder}对象
         */
        public static NotifyContextBuilder start() {
            return new NotifyContextBuilder();
        }

        /**
         * 设定钉钉的hook
         */
        public NotifyContextBuilder dingdingHook(String hook) {
            this.dingdingHook = hook;
            return this;
        }

        /**
         * 设定钉钉的chat id
         */
        public NotifyContextBuilder dingdingChatId(String chatId) {
            this.dingdingChatId = chatId;
            return this;
        }

        /**
         * 设定邮件通知标题
         */
        public NotifyContextBuilder mailTitle(String mailTitle) {
            this.mailTitle = mailTitle;
            return this;
        }

        /**
         * 设定邮件接收者（不含邮件后缀）
         */
        public NotifyContextBuilder mailReceivers(String... receivers) {
            // A null or empty array leaves the set unchanged.
            if (ArrayUtils.isEmpty(receivers)) {
                return this;
            }
            mailReceivers.addAll(Arrays.asList(receivers));
            return this;
        }

        /**
         * 设定邮件接收者（不含邮件后缀）
         */
        public NotifyContextBuilder mailReceivers(List<String> receiversList) {
            if (CollectionUtils.isEmpty(receiversList)) {
                return this;
            }
            mailReceivers.addAll(receiversList);
            return this;
        }

        /**
         * 设定飞鸽服务信息
         *
         * @param feigeServiceUrl 飞鸽服务的http地址
         * @param feigeToken 飞鸽token
         */
        public NotifyContextBuilder feigeServiceInfo(String feigeServiceUrl, String feigeToken) {
            this.feigeServiceUrl = feigeServiceUrl;
            this.feigeToken = feigeToken;
            return this;
        }

        /**
         * 创建{@link NotifyContext}对象
         */
        public NotifyContext build() {
            // Each call returns a new context, but all of them read this builder's current fields.
            // Settings the builder lacks, such as sender, suffix, log-only and level contexts,
            // come from AbstractNotifyContext's defaults.
            return new InternalNotifyContext();
        }

        public class InternalNotifyContext extends AbstractNotifyContext {

            @Override
            public List<String> getDefaultMailReceivers() {
                // Returns a copy of the builder's set, so callers cannot change the builder's
                // receivers through it; setDefaultMailReceivers on this object does not affect
                // what this getter returns.
                return new ArrayList<>(NotifyContextBuilder.this.mailReceivers);
            }

            @Override
            public String getDingdingHook() {
                return NotifyContextBuilder.this.dingdingHook;
            }

            @Override
            public String getDefaultMailTitle() {
                return NotifyContextBuilder.this.mailTitle;
            }

            @Override
            public String getDingdingChatId() {
                return NotifyContextBuilder.this.dingdingChatId;
            }

            @Override
            public String getFeigeServiceUrl() {
                return NotifyContextBuilder.this.feigeServiceUrl;
            }

            @Override
            public String getFeigeToken() {
                return NotifyContextBuilder.this.feigeToken;
            }
        }
    }

}
