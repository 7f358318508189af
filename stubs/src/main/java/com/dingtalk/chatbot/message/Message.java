package com.dingtalk.chatbot.message;

/**
 * Stand-in for the DingTalk robot client's message: the JSON body posted to a robot webhook.
 */
public interface Message {

    String toJsonString();
}
