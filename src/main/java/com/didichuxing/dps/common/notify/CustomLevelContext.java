/*
 * Mutable holder for one request level's DingTalk webhook and chat id, stored in a NotifyContext
 * level map and tried by NotifyHelper before the default context.
 */
package com.didichuxing.dps.common.notify;

public class CustomLevelContext implements LevelContext {

    private String dingdingHook;
    private String dingdingChatId;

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
}
