/*
 * Configuration contract for notifications. It covers the default mail title and receivers, the
 * notification-service URL and token, the log-only switch, the mail sender and suffix, and
 * per-request-level DingTalk contexts. The default hook and chat id are inherited from
 * LevelContext.
 */
package com.didichuxing.dps.common.notify;

import com.didichuxing.dps.common.support.context.RequestLevelEnum;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 配置上下文
 *
 */
public interface NotifyContext extends LevelContext {

    /**
     * 获取默认的邮件标题
     */
    String getDefaultMailTitle();

    /**
     * 获取默认的邮件接收者名字列表，不含邮件后缀
     */
    List<String> getDefaultMailReceivers();

    /**
     * 获取飞鸽服务的访问地址
     *
     */
    String getFeigeServiceUrl();

    /**
     * 获取飞鸽服务的调用token
     */
    String getFeigeToken();

    /**
     * 是否只打印日志
     */
    boolean isLogOnly();

    /**
     * 获取飞鸽中设置的邮件发送者的名字
     */
    String getMailSender();

    /**
     * 获取邮箱后缀
     */
    String getMailSuffix();

    /**
     * 获取各请求级别的自定义钉钉配置信息键值对.
     */
    Map<RequestLevelEnum, CustomLevelContext> getLevelCustomMap();

    /**
     * Returns null both when the map itself is null and when the level has no entry, so callers
     * fall back to the default context.
     */
    default CustomLevelContext getCustomLevelContext(RequestLevelEnum levelEnum) {
        return Optional.ofNullable(getLevelCustomMap())
                .map(map -> map.get(levelEnum))
                .orElse(null);
    }

}
