/*
 * Fluent builder that fills one CustomLevelContext with a robot hook and a chat id. Each setter
 * writes straight into the held instance and returns the builder for chaining.
 */
package com.didichuxing.dps.common.notify.support;

import com.didichuxing.dps.common.notify.CustomLevelContext;

/**
 * 等级订制
 */
public class CustomLevelContextBuilder {


    public static CustomLevelContextBuilder start() {
        return new CustomLevelContextBuilder();
    }

    private CustomLevelContext customLevelContext;

    public CustomLevelContextBuilder() {
        this.customLevelContext = new CustomLevelContext();
    }

    public CustomLevelContextBuilder dingdingHook(String dingdingHook) {
        this.customLevelContext.setDingdingHook(dingdingHook);
        return this;
    }

    public CustomLevelContextBuilder dingdingChatId(String dingdingChatId) {
        this.customLevelContext.setDingdingChatId(dingdingChatId);
        return this;
    }

    /**
     * Returns the held object itself, not a copy, so a setter called after build still changes the
     * context already handed out.
     */
    public CustomLevelContext build() {
        return this.customLevelContext;
    }

}
