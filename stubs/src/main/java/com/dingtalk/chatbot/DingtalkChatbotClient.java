package com.dingtalk.chatbot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dingtalk.chatbot.message.Message;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the DingTalk robot client, which no registry serves: posts a message's JSON to a
 * robot webhook and reads the robot's {"errcode":..,"errmsg":..} answer.
 */
public class DingtalkChatbotClient {

    private final CloseableHttpClient httpClient = HttpClients.createDefault();

    public SendResult send(String webhook, Message message) throws IOException {
        HttpPost post = new HttpPost(webhook);
        post.setEntity(new StringEntity(message.toJsonString(), ContentType.APPLICATION_JSON));
        try (CloseableHttpResponse response = httpClient.execute(post)) {
            SendResult result = new SendResult();
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            // A non-200 answer sets error code and message here, and a blank webhook is not
            // checked; the public client returns an empty result in both cases.
            if (response.getStatusLine().getStatusCode() != 200) {
                result.setErrorCode(response.getStatusLine().getStatusCode());
                result.setErrorMsg(body);
                return result;
            }
            JSONObject answer = JSON.parseObject(body);
            result.setErrorCode(answer.getIntValue("errcode"));
            result.setErrorMsg(answer.getString("errmsg"));
            result.setSuccess(result.getErrorCode() == 0);
            return result;
        }
    }
}
