package com.dingtalk.chatbot.message;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the DingTalk robot client's text message: {"msgtype":"text","text":{"content":..}}.
 */
public class TextMessage implements Message {

    private String text;

    public TextMessage(String text) {
        this.text = text;
    }

    @Override
    public String toJsonString() {
        JSONObject content = new JSONObject();
        content.put("content", text);
        JSONObject message = new JSONObject();
        message.put("msgtype", "text");
        message.put("text", content);
        return message.toJSONString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
