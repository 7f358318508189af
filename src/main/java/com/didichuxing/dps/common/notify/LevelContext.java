package com.didichuxing.dps.common.notify;

/**
 * 用于获取差异化配置.
 * eg: dingdingHock / dingdingChatId
 */
public interface LevelContext {

    /**
     * 根据特定等级获取对应上下文配置的钉钉hock.
     * 比如不同的服务负责人对应不同的钉钉群发送消息.
     */
    String getDingdingHook();

    /**
     * Group chat id, used only when the hook is blank.
     */
    String getDingdingChatId();
}
