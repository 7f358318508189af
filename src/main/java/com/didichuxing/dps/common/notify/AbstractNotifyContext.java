/*
 * Holds notification settings as mutable bean properties and serves them through the NotifyContext
 * getters. Subclasses may override any getter, as the builder's inner context does. Three getters
 * never return null for unset values: getMailSender and getMailSuffix fall back to fixed built-in
 * values, and isLogOnly treats an unset flag as false. getLogOnly returns the raw Boolean.
 * Per-request-level DingTalk contexts live in a concurrent map that can be filled at runtime with
 * addLevelCustomContext.
 */
package com.didichuxing.dps.common.notify;

import com.didichuxing.dps.common.support.context.RequestLevelEnum;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractNotifyContext implements NotifyContext {

    private List<String> defaultMailReceivers;
    private String feigeServiceUrl;
    private String feigeToken;
    private Boolean logOnly;
    private String defaultMailTitle;
    private String mailSender;
    private String mailSuffix;
    private String dingdingHook;
    private String dingdingChatId;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why addLevelCustomContext drops
     * nulls before writing.
     */
    private Map<RequestLevelEnum, CustomLevelContext> levelCustomMap = new ConcurrentHashMap<>(16);

    /**
     * @see NotifyContext#getDefaultMailReceivers()
     */
    @Override
    public List<String> getDefaultMailReceivers() {
        return defaultMailReceivers;
    }

    public void setDefaultMailReceivers(List<String> defaultMailReceivers) {
        this.defaultMailReceivers = defaultMailReceivers;
    }

    /**
     * @see NotifyContext#getFeigeServiceUrl()
     */
    @Override
    public String getFeigeServiceUrl() {
        return feigeServiceUrl;
    }

    public void setFeigeServiceUrl(String feigeServiceUrl) {
        this.feigeServiceUrl = feigeServiceUrl;
    }

    /**
     * @see NotifyContext#getFeigeToken()
     */
    @Override
    public String getFeigeToken() {
        return feigeToken;
    }

    public void setFeigeToken(String feigeToken) {
        this.feigeToken = feigeToken;
    }

    /**
     * Returns the raw value, so it can be null; code that must decide whether to send uses
     * isLogOnly instead.
     */
    public Boolean getLogOnly() {
        return logOnly;
    }

    public void setLogOnly(Boolean logOnly) {
        this.logOnly = logOnly;
    }

    public void setMailSender(String mailSender) {
        this.mailSender = mailSender;
    }

    /**
     * @see NotifyContext#getMailSender()
     */
    @Override
    public String getMailSender() {
        // Only null selects the built-in sender; an empty string is returned unchanged.
        return Optional.ofNullable(mailSender).orElse("report-sender@corp.example");
    }

    public void setMailSuffix(String mailSuffix) {
        this.mailSuffix = mailSuffix;
    }

    /**
     * @see NotifyContext#getMailSuffix()
     */
    @Override
    public String getMailSuffix() {
        // Appended to bare receiver names both by NotifyHelper.sendMailMessage and by
        // FeigeHelper.cleanReceives for names without '@'; null selects the built-in domain
        // suffix.
        return Optional.ofNullable(mailSuffix).orElse("@corp.example");
    }

    @Override
    public Map<RequestLevelEnum, CustomLevelContext> getLevelCustomMap() {
        return levelCustomMap;
    }

    /**
     * Replaces the whole map, so later addLevelCustomContext calls write into the map given here
     * rather than the initial concurrent one.
     */
    public void setLevelCustomMap(Map<RequestLevelEnum, CustomLevelContext> levelCustomMap) {
        this.levelCustomMap = levelCustomMap;
    }

    public void addLevelCustomContext(RequestLevelEnum requestLevelEnum,
                                      CustomLevelContext levelContext) {
        // A null level or context is ignored silently; a level that is already present has its
        // context overwritten.
        if (requestLevelEnum == null || levelContext == null) {
            return;
        }
        levelCustomMap.put(requestLevelEnum, levelContext);
    }

    /**
     * @see NotifyContext#getDefaultMailTitle()
     */
    @Override
    public String getDefaultMailTitle() {
        return defaultMailTitle;
    }

    public void setDefaultMailTitle(String defaultMailTitle) {
        this.defaultMailTitle = defaultMailTitle;
    }

    @Override
    public String getDingdingHook() {
        return dingdingHook;
    }

    public void setDingdingHook(String dingdingHook) {
        this.dingdingHook = dingdingHook;
    }

    @Override
    public String getDingdingChatId() {
        return dingdingChatId;
    }

    public void setDingdingChatId(String dingdingChatId) {
        this.dingdingChatId = dingdingChatId;
    }

    @Override
    public boolean isLogOnly() {
        // An unset flag counts as false, so notifications are sent unless log-only was set
        // explicitly.
        return Optional.ofNullable(logOnly).orElse(false);
    }
}
