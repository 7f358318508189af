/*
 * Sends mail and DingTalk group messages by posting JSON to paths under
 * DpsMonitorCommonConfig.feige_service_url, and counts a send as done only when the reply carries
 * code 0. Mail receivers arrive as semicolon or comma lists and leave as one comma list of trimmed
 * names, each containing the mail suffix. Mail gets up to three attempts, while a group message
 * gets one. Every request body carries the token, and toLogString strips it before params are
 * written to error logs.
 */
package com.didichuxing.dps.monitor.service.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.didichuxing.dps.common.http.HttpComponent;
import com.didichuxing.dps.common.http.request.HttpRequest;
import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.monitor.service.remote.apollo.DpsMonitorCommonConfig;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeigeUtils {

    private static Logger logger = LoggerFactory.getLogger(FeigeUtils.class);

    /**
     * Placed in every request body under the key token, which is the one key kept out of logged
     * params.
     */
    private static final String FEIGE_TOKEN = "<FEIGE_TOKEN>";

    private static final String sendMailUrl = "/feige/sendMail";

    private static final String sendDingDingGroupUrl = "/feige/sendDingGroup";

    private static final String sendDingdingUserUrl = "/feige/sendDingNotify";

    private static final String user = "alerts@mail.example";

    /**
     * 发送邮件.
     *
     * @param receivers 邮件接收人，分号或逗号相隔
     * @param subject   标题
     * @param content   内容
     * @param cc        抄送人，分号或逗号相隔
     *
     * @return 发送成功与否
     */
    public static boolean sendEmail(String receivers, String subject, String content, String cc) {
        // Semicolons become commas here, and commas already present pass through to be split later
        // by cleanReceives, so "a;b,c" reaches it as "a,b,c". A null list becomes an empty string.
        String commaReceivers = receivers == null ? ""
                : Joiner.on(",").skipNulls().join(Splitter.on(";").split(receivers));
        String commaCc = cc == null ? "" : Joiner.on(",").skipNulls().join(Splitter.on(";").split(cc));
        return sendEmailByComma(subject, commaReceivers, commaCc, content);
    }

    /**
     * At most three attempts are made. A missing or non-zero code and an exception both count as
     * failure, and a 20-second pause follows every failed attempt, so three failures add about 60
     * seconds to the request time.
     */
    private static boolean sendEmailByComma(String title, String toUsers, String ccTo, String content) {
        ServiceId serviceId = ServiceId.create(FeigeUtils.class, "sendEmailByComma");
        toUsers = cleanReceives(toUsers);
        ccTo = cleanReceives(ccTo);
        String emalUrl = DpsMonitorCommonConfig.feige_service_url + sendMailUrl;
        // Built once and reused unchanged by every attempt.
        JSONObject params = constructMailParams(title, toUsers, ccTo, content);
        for (int retry = 0; retry < 3; ++retry) {
            try {
                // 发送邮件.
                HttpResult<JSONObject> httpResult = HttpComponent.startDefault().request(
                        HttpRequest.newPost(emalUrl, params.toJSONString()), JSONObject.class);
                // Success needs a reply body whose code entry is the integer 0; any other reply is
                // logged and the loop moves on to the next attempt.
                if (httpResult.isDataPresent() && httpResult.getData().containsKey("code")
                        && (Integer) httpResult.getData().get("code") == 0) {
                    return true;
                }
                Logs.error(logger, serviceId, "send mail fail, url[{}], params[{}], retry[{}]",
                        emalUrl, toLogString(params), retry);

            } catch (Exception ex) {
                Logs.error(ex, logger, serviceId, "send mail exception, url[{}], params[{}], retry[{}]",
                        emalUrl, toLogString(params), retry);
            }

            try {
                TimeUnit.SECONDS.sleep(20);
            } catch (InterruptedException e) {
                // keeps the interrupt for the caller and stops retrying
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Reached after three failed attempts, or after an interrupt between them.
        return false;
    }

    /**
     * 发送钉钉群组消息.
     */
    public static boolean sendDingGroupMessage(String chatId, String content) {
        ServiceId serviceId = ServiceId.create(FeigeUtils.class, "sendDingGroupMessage");
        String dingDingUrl = DpsMonitorCommonConfig.feige_service_url + sendDingDingGroupUrl;
        JSONObject params = constructDingDingParam(chatId, content);
        // Only one attempt is made, and an exception from the request is not caught here, so it
        // reaches the caller.
        HttpResult<JSONObject> httpResult = HttpComponent.startDefault().request(
                HttpRequest.newPost(dingDingUrl, params.toJSONString()), JSONObject.class);
        if (httpResult.isDataPresent() && httpResult.getData().containsKey("code")
                && (Integer) httpResult.getData().get("code") == 0) {
            return true;
        }
        Logs.error(logger, serviceId, "send sendDingGroupMessage fail, url[{}], params[{}], ",
                dingDingUrl, toLogString(params));
        return false;
    }

    /**
     * 日志输出用的参数串，去掉 token.
     */
    private static String toLogString(JSONObject params) {
        // Cloned so that removing the token leaves the params used for sending, and for later
        // retries, intact.
        JSONObject logParams = (JSONObject) params.clone();
        logParams.remove("token");
        return logParams.toJSONString();
    }

    private static JSONObject constructDingDingParam(String chatId, String content) {
        JSONObject params = new JSONObject();
        params.put("token", FEIGE_TOKEN);
        params.put("chatId", chatId);
        params.put("content", content);
        params.put("retry", true);
        return params;
    }

    private static JSONObject constructMailParams(String title, String toUsers, String ccTo, String content) {
        JSONObject feigeParams = new JSONObject();
        feigeParams.put("token", FEIGE_TOKEN);
        feigeParams.put("title", title);
        feigeParams.put("sender", user);
        feigeParams.put("toUsers", toUsers);
        feigeParams.put("copyTo", ccTo);
        feigeParams.put("bccTo", "");
        feigeParams.put("content", content);
        List<JSONObject> attachFiles = Lists.newArrayList();
        feigeParams.put("attachFiles", attachFiles);
        feigeParams.put("retry", true);
        return feigeParams;
    }

    /**
     * Example with mail suffix S: " ann, ,bob" gives "annS,bobS". Blank entries are dropped, and a
     * name that already contains S anywhere is kept as is. Null or empty input gives "".
     */
    private static String cleanReceives(String names) {
        if (names != null && !names.isEmpty()) {
            String[] nameList = names.split(",");
            StringBuilder cleanNames = new StringBuilder();
            int index = 0;

            for (String ele : nameList) {
                ele = ele.trim();
                if (!ele.isEmpty()) {
                    if (!ele.contains(DpsMonitorCommonConfig.mail_suffix)) {
                        ele = String.format("%s" + DpsMonitorCommonConfig.mail_suffix, ele);
                    }
                    // index counts only the kept names, so commas go between them and never before
                    // the first one or in place of a dropped blank.
                    if (index > 0) {
                        cleanNames.append(",").append(ele);
                    } else {
                        cleanNames.append(ele);
                    }
                    ++index;
                }
            }

            return cleanNames.toString();
        } else {
            return "";
        }
    }
}
