package com.didichuxing.dps.mq.ddmq.consumer.model;

import com.didichuxing.dps.mq.ddmq.common.DDMQSupport;
import com.garmetro.carrera.consumer.thrift.Context;
import com.garmetro.carrera.consumer.thrift.Message;

import java.nio.charset.Charset;

/**
 * A delivered message with its context. The body is the message value read as a
 * {@linkplain DDMQSupport#DEFAULT_BODY_CHARSET} string, the charset the producer writes with.
 */
public class DDMQMessageWrapper {

    private final Message message;

    private final Context context;

    private final String body;

    public DDMQMessageWrapper(Message message, Context context) {
        this.message = message;
        this.context = context;
        this.body = new String(message.getValue(), Charset.forName(DDMQSupport.DEFAULT_BODY_CHARSET));
    }

    public Context getContext() {
        return context;
    }

    public String getTopic() {
        return context.getTopic();
    }

    public String getBody() {
        return body;
    }

    /**
     * The sender's trace id.
     */
    public String getTraceId() {
        return message.getTraceId();
    }
}
