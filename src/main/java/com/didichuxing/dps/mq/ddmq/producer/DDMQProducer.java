package com.didichuxing.dps.mq.ddmq.producer;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.support.trace.Traces;
import com.didichuxing.dps.mq.common.exception.DDMQProducerException;
import com.didichuxing.dps.mq.ddmq.common.DDMQSupport;
import com.garmetro.carrera.producer.CarreraProducer;
import com.garmetro.carrera.producer.MessageBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <pre>
 * ddmq producer wrapper over Carrera CarreraProducer
 *
 * start producer after construction
 * provide send method
 * </pre>
 *
 */
public class DDMQProducer extends CarreraProducer implements DDMQSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(DDMQProducer.class);

    private DDMQProducerConfig config;

    private List<String> topicList;

    /**
     * constructor with DDMQProducerConfig & topic list
     * @param config
     * @param topics
     */
    public DDMQProducer(DDMQProducerConfig config, String... topics) {
        super(Arrays.asList(topics), config);
    }

    /**
     * constructor with config & topic list
     * @param config
     * @param topicList
     */
    public DDMQProducer(DDMQProducerConfig config, List<String> topicList) {
        super(topicList, config);
    }

    /**
     * constructor with config defined default topic list
     * @param config
     */
    @Autowired
    public DDMQProducer(DDMQProducerConfig config) {
        // Spring uses this constructor. The topics come from registerTopicSet in the set's
        // iteration order, and a null set throws here.
        super(new ArrayList<>(config.getRegisterTopicSet()), config);
    }

    /** start producer **/
    @Override
    @PostConstruct
    public void start() {
        try {
            super.start();
        } catch (Exception ex) {
            throw new DDMQProducerException("start fail", ex);
        }
    }

    /**
     * simple send message with messageObject
     * <pre>
     *     - JSON serialize messageObject to String
     *     - if json serialize fail, return result not success
     * </pre>
     *
     * @param topic
     * @param messageObject
     * @return
     */
    public BaseResult simpleSend(String topic, Object messageObject) {
        return simpleSend(topic, null, messageObject);
    }

    /**
     * simple send message with tag & messageObject
     * <pre>
     *     - JSON serialize messageObject to String
     *     - if json serialize fail, return result not success
     * </pre>
     *
     * @param topic
     * @param tag
     * @param messageObject
     * @return
     */
    public BaseResult simpleSend(String topic, String tag, Object messageObject) {
        return simpleSend(topic, tag, messageObject, null);
    }

    /**
     * simple send messageObject with tag & properties
     * <pre>
     *     - JSON serialize messageObject to String
     *     - if json serialize fail, return result not success
     * </pre>
     *
     * @param topic
     * @param tag
     * @param messageObject
     * @param properties
     * @return
     */
    public BaseResult simpleSend(String topic, String tag, Object messageObject, Map<String, String> properties) {
        // These asserts sit before the try, so a null topic or message fails through Assert rather
        // than as a failed result.
        Assert.notNull(topic);
        Assert.notNull(messageObject);
        ServiceId serviceId = ServiceId.create(this, "simpleSend");
        String body = null;
        try {
            // body is assigned first so the error log can show the serialized message. If
            // serialization itself fails it stays null and is logged as <null>.
            body = JSON.toJSONString(messageObject);
            // Each message carries the current trace id and a new sub-span id. tag is null when it
            // comes from the two-argument overload.
            MessageBuilder messageBuilder = messageBuilder().setTopic(topic).setTags(tag)
                    .setTraceId(Traces.getTraceId()).setSpanId(Traces.generateSubSpanId())
                    .setBody(body, DEFAULT_BODY_CHARSET);
            if (properties != null && !properties.isEmpty()) {
                properties.forEach(messageBuilder::addProperty);
            }
            // Any exception, including one from send, is caught below. It is logged and turned
            // into an EXCEPTION failure instead of propagating.
            return ret2BaseResult(messageBuilder.send());
        } catch (Exception ex) {
            Logs.error(ex, LOGGER, serviceId, "simpleSend message exception, topic[{}], message[{}]",
                    topic, Optional.ofNullable(body).orElse("<null>"));
        }
        return Results.fail(BaseResult.class, ResultCodes.EXCEPTION, "simpleSend message exception, topic[{}]", topic);
    }

}
