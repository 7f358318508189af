package com.dingtalk.chatbot.message;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DingTalk robot client's markdown message: a title and the added markdown lines,
 * posted as {"msgtype":"markdown","markdown":{"title":..,"text":..}}.
 */
public class MarkdownMessage implements Message {

    private String       title;
    private List<String> items = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void add(String text) {
        items.add(text);
    }

    @Override
    public String toJsonString() {
        JSONObject markdown = new JSONObject();
        markdown.put("title", title);
        markdown.put("text", String.join("\n", items));
        JSONObject message = new JSONObject();
        message.put("msgtype", "markdown");
        message.put("markdown", markdown);
        return message.toJSONString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
