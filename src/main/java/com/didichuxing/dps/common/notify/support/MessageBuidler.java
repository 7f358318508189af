/*
 * Builds a notification body from raw text plus the current trace details: API, user, environment,
 * host, trace id, level and the current time. It offers three layouts, HTML, plain text and
 * Markdown for robots. The layout is fixed when the builder is made and the content is set
 * afterwards. getMessageBody reads Traces when it is called, not when content is set, so the trace
 * values are those present at that moment.
 */
package com.didichuxing.dps.common.notify.support;

import com.didichuxing.dps.common.support.trace.Traces;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.dps.common.utils.DateTimeUtils;

import java.util.Date;

public class MessageBuidler {

    private ContentTypeEnum contentType;
    private String rawContent;

    public MessageBuidler(ContentTypeEnum contentType) {
        this.contentType = contentType;
    }

    public static MessageBuidler forType(ContentTypeEnum contentType) {
        return new MessageBuidler(contentType);
    }

    public MessageBuidler content(String content) {
        this.rawContent = content;
        return this;
    }

    /**
     * A content that was never set ends up as an empty part of the body, because each formatter
     * turns null into an empty string.
     */
    public String getMessageBody() {
        // A null contentType makes the switch throw NullPointerException before it reaches
        // default.
        switch (contentType) {
            case Html:
                return getHtmlMessage(rawContent);
            case PlainText:
                return getPlainTextMessage(rawContent);
            case RobotMessage:
                return getRobotMessage(rawContent);
            default:
                throw new UnsupportedOperationException("invalid contentType");
        }
    }

    private String getRobotMessage(String content) {
        if (content == null) {
            content = "";
        }
        // The optional Api and User lines are formatted first and spliced in only when present.
        // The remaining {} slots therefore always line up with the seven arguments below: content,
        // env, host, trace id, level, time, and the trace id a second time for the link.
        String format = "**{}**" + "\n\n"
                + (Traces.isApiPresent() ? CommonUtils.formatString("> **Api**: {}" + "\n\n", Traces.getApi()) : "")
                + (Traces.isUserPresent() ? CommonUtils.formatString("> **User**: {}" + "\n\n", Traces.getUserName()) : "")
                + "> **Env**: {}" + "\n\n"
                + "> **Host**: {}" + "\n\n"
                + "> **TraceId**: {}" + "\n\n"
                + "> **Level**: {}" + "\n\n"
                + "> **Datetime**: {}" + "\n\n"
                + "### [点击诊断](http://trace.example/search/trace?key={}&index=allindex&tagtype=rawlog)";
        return CommonUtils.formatString(format, content, Traces.getEnv(), Traces.getHostAndIp(),
                Traces.getTraceId(), Traces.getLevel(), DateTimeUtils.formatDateTime(new Date()), Traces.getTraceId());
    }

    private String getPlainTextMessage(String content) {
        if (content == null) {
            content = "";
        }
        // Same field order and argument list as the robot layout, but with single newlines and '>'
        // prefixes.
        String format = "{}\n"
                + (Traces.isApiPresent() ? CommonUtils.formatString("> **Api**: {}\n", Traces.getApi()) : "")
                + (Traces.isUserPresent() ? CommonUtils.formatString("> **User**: {}\n", Traces.getUserName()) : "")
                + ">Env: {}\n"
                + ">Host: {}\n"
                + ">TraceId: {}\n"
                + ">Level: {}\n"
                + ">Datetime: {}\n"
                + ">[点击诊断]http://trace.example/search/trace?key={}&index=allindex&tagtype=rawlog";
        return CommonUtils.formatString(format, content, Traces.getEnv(), Traces.getHostAndIp(),
                Traces.getTraceId(), Traces.getLevel(), DateTimeUtils.formatDateTime(new Date()), Traces.getTraceId());
    }

    /**
     * Unlike the other two layouts, the content is not a format argument here. It is kept as it is
     * and the formatted trace footer is appended after a rule, so the content never goes through
     * formatString.
     */
    private String getHtmlMessage(String content) {
        if (content == null) {
            content = "";
        }
        content += CommonUtils.formatString("<br><hr/>"
                + (Traces.isApiPresent() ? CommonUtils.formatString("<Strong>Api<Strong>: {}\n\n", Traces.getApi()) : "")
                + (Traces.isUserPresent() ? CommonUtils.formatString("<Strong>User<Strong>: {}\n\n", Traces.getUserName()) : "")
                + "<Strong>Env</Strong>: {}, "
                + "<br/><Strong>Host</Strong>: {}, "
                + "<br/><Strong>TraceId</Strong>: {}, "
                + "<br/><Strong>Level</Strong>: {}, "
                + "<br/><Strong>Datetime</Strong>: {}, "
                + "<br/><a href=\"http://trace.example/search/trace?key={}&index=allindex&tagtype=rawlog\">" +
                "点击诊断</a>", Traces.getEnv(), Traces.getHostAndIp(), Traces.getTraceId(),
                Traces.getLevel(), DateTimeUtils.formatDateTime(new Date()), Traces.getTraceId());
        return content;
    }

    /**
     * Selects the layout in getMessageBody. A new constant without a matching case there makes
     * getMessageBody throw UnsupportedOperationException.
     */
    public enum ContentTypeEnum {
        Html,
        PlainText,
        RobotMessage
    }

}
