/*
 * Sends mail and DingTalk group messages by posting JSON payloads to the notification service
 * whose base URL and token come from the NotifyContext. sendEmail turns semicolon-separated
 * receiver and cc lists into comma-separated ones. sendEmailByComma then completes bare names with
 * the mail suffix, builds the payload and posts it. A send counts as successful only when the
 * response data has a "code" entry equal to 0; any other response is logged with the URL and
 * payload and yields false. The context is read on every call, so changes to a mutable context
 * affect later sends.
 */
package com.didichuxing.dps.common.notify;

import com.alibaba.fastjson.JSONObject;
import com.didichuxing.dps.common.http.HttpComponent;
import com.didichuxing.dps.common.http.request.HttpRequest;
import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeigeHelper {

    private static Logger logger = LoggerFactory.getLogger(FeigeHelper.class);

    private static final String sendMailUrl = "/feige/sendMail";
    private static final String sendDingDingGroupUrl = "/feige/sendDingGroup";
    private static final String sendDingdingUserUrl = "/feige/sendDingNotify";

    private NotifyContext notifyContext;

    public FeigeHelper(NotifyContext notifyContext) {
        // Required because every send reads the service URL, token, sender and suffix from this
        // context.
        Assert.notNull(notifyContext);
        this.notifyContext = notifyContext;
    }

    public boolean sendEmail(String receivers, String subject, String content, String cc) {
        // Blank receivers give false without any request; a blank cc only becomes an empty list.
        if (StringUtils.isBlank(receivers)) {
            return false;
        }
        receivers = Stream.of(receivers.split(";"))
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(","));
        cc = StringUtils.isBlank(cc) ? "" :
                Stream.of(cc.split(";"))
                        .filter(StringUtils::isNotBlank)
                        .collect(Collectors.joining(","));
        return sendEmailByComma(subject, receivers, cc, content);
    }

    private boolean sendEmailByComma(String title, String toUsers, String ccTo, String content) {
        ServiceId serviceId = ServiceId.create(FeigeHelper.class, "sendEmailByComma");
        // Both lists go through cleanReceives, so an empty cc stays empty and bare names get the
        // mail suffix.
        toUsers = cleanReceives(toUsers);
        ccTo = cleanReceives(ccTo);
        String emalUrl = notifyContext.getFeigeServiceUrl() + sendMailUrl;
        JSONObject params = constructMailParams(title, toUsers, ccTo, content);
        try {
            HttpResult<JSONObject> httpResult = HttpComponent.startDefault()
                    .request(HttpRequest.newPost(emalUrl, params.toJSONString()), JSONObject.class);
            // All three checks must hold; a non-zero code or missing data falls through to the
            // error log and false.
            if (httpResult.isDataPresent() && httpResult.getData().containsKey("code")
                    && (Integer) httpResult.getData().get("code") == 0) {
                return true;
            }
            Logs.error(logger, serviceId, "send mail fail, url[{}], params[{}], result[{}]",
                    emalUrl, params.toJSONString(), httpResult);
        } catch (Exception ex) {
            // Any exception from the HTTP call is logged and turned into false, so callers of
            // sendEmail see only the boolean.
            Logs.error(ex, logger, serviceId, "send mail exception, url[{}], params[{}]",
                    emalUrl, params.toJSONString());
        }
        return false;
    }

    /**
     * This path has no try/catch, so exceptions from the HTTP call reach the caller; inside
     * NotifyHelper.sendMessage they are caught and logged by the pooled task.
     */
    public boolean sendDingGroupMessage(String chatId, String content) {
        ServiceId serviceId = ServiceId.create(FeigeHelper.class, "sendDingGroupMessage");
        String dingDingUrl = notifyContext.getFeigeServiceUrl() + sendDingDingGroupUrl;
        JSONObject params = constructDingDingParam(chatId, content);
        HttpResult<JSONObject> httpResult = HttpComponent.startDefault()
                .request(HttpRequest.newPost(dingDingUrl, params.toJSONString()), JSONObject.class);
        // Same success rule as mail: data present, a "code" key, and code equal to 0.
        if (httpResult.isDataPresent() && httpResult.getData().containsKey("code")
                && (Integer) httpResult.getData().get("code") == 0) {
            return true;
        }
        Logs.error(logger, serviceId, "send sendDingGroupMessage fail, url[{}], params[{}], result[{}]",
                dingDingUrl, params.toJSONString(), httpResult);
        return false;
    }

    private JSONObject constructDingDingParam(String chatId, String content) {
        JSONObject params = new JSONObject();
        params.put("token", notifyContext.getFeigeToken());
        params.put("chatId", chatId);
        params.put("content", content);
        // 出现异常时会重试.
        params.put("retry", true);
        return params;
    }

    private JSONObject constructMailParams(String title, String toUsers, String ccTo, String content) {
        JSONObject feigeParams = new JSONObject();
        feigeParams.put("token", notifyContext.getFeigeToken());
        feigeParams.put("title", title);
        feigeParams.put("sender", notifyContext.getMailSender());
        feigeParams.put("toUsers", toUsers);
        feigeParams.put("copyTo", ccTo);
        // The payload always has an empty bcc and an empty attachment list.
        feigeParams.put("bccTo", "");
        feigeParams.put("content", content);
        List<JSONObject> attachFiles = new ArrayList<>();
        feigeParams.put("attachFiles", attachFiles);
        // 出现异常时会重试.
        feigeParams.put("retry", true);
        return feigeParams;
    }

    private String cleanReceives(String names) {
        if (names == null || names.isEmpty()) {
            return "";
        }
        String[] nameList = names.split(",");
        int index = 0;
        StringBuilder cleanNames = new StringBuilder();
        for (String ele : nameList) {
            ele = ele.trim();
            if (ele.isEmpty()) {
                continue;
            }
            // A name counts as a full address if it contains '@' anywhere, so such names are left
            // unchanged.
            if (!ele.contains("@")) {
                ele += notifyContext.getMailSuffix();
            }
            if (index > 0) {
                cleanNames.append(",").append(ele);
            } else {
                cleanNames.append(ele);
            }
            ++index;
        }
        return cleanNames.toString();
    }

}
