/*
 * Abstract base for DDMQ message handlers. Subclasses implement process, and the listener manager
 * calls processInternal, which logs the message and turns any exception from process into a FAIL
 * result. The convert helpers parse a JSON body with fastjson; on failure they log and throw
 * DDMQMessageDeserializerException. processInternal catches that exception as well, so a bad body
 * ends as FAIL instead of escaping to the consumer.
 */
package com.didichuxing.dps.mq.ddmq.consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.dps.mq.common.exception.DDMQMessageDeserializerException;
import com.didichuxing.dps.mq.ddmq.common.DDMQSupport;
import com.didichuxing.dps.mq.ddmq.consumer.model.DDMQMessageProcessorWrapper;
import com.didichuxing.dps.mq.ddmq.consumer.model.DDMQMessageWrapper;
import com.garmetro.carrera.consumer.thrift.client.BaseMessageProcessor;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ddmq消息处理主要分为几个过程：
 * 1、body转换
 * 2、业务处理
 * 3、处理结果
 *
 * 消息体按字符串处理，可通过{@linkplain #convert}将json字符串转成具体对象，
 * 处理结果由{@linkplain #process}以{@link BaseMessageProcessor.Result}返回，处理异常时返回FAIL。
 */
public abstract class DDMQMessageProcessor implements DDMQSupport {


    private static final Logger LOGGER = LoggerFactory.getLogger(DDMQMessageProcessor.class);

    /**
     * Length of the body prefix kept in the per-message info log; the error log keeps up to 1000
     * characters.
     */
    private static final int MAX_MESSAGE_LOG_LENGTH = 200;

    /**
     * Logs the bean name, topic, qid and shortened body, then delegates to process. Any Exception,
     * including one thrown by a convert call inside process, is logged and mapped to FAIL, so it
     * never reaches the Carrera consumer.
     */
    public BaseMessageProcessor.Result processInternal(DDMQMessageWrapper messageWrapper, DDMQMessageProcessorWrapper processorWrapper) {
        ServiceId serviceId = ServiceId.create(this, "process");
        try {
            Logs.info(LOGGER, serviceId, "[{}]process ddmq message, topic[{}], qid[{}],message[{}]",
                    processorWrapper.getBeanName(), messageWrapper.getTopic(), messageWrapper.getContext().getQid(),
                    CommonUtils.shorten(messageWrapper.getBody(), MAX_MESSAGE_LOG_LENGTH));
            return process(messageWrapper);
        } catch (Exception ex) {
            Logs.error(ex, LOGGER, serviceId, "process ddmq message exception, topic[{}], qid[{}], body[{}]",
                    messageWrapper.getContext().getTopic(),
                    messageWrapper.getContext().getQid(),
                    CommonUtils.shorten(Optional.ofNullable(messageWrapper).map(DDMQMessageWrapper::getBody).orElse("<empty>"),
                            1000));
            return BaseMessageProcessor.Result.FAIL;
        }
    }

    /**
     * Subclasses return the Carrera result directly. They may also throw, since processInternal
     * turns the exception into FAIL.
     */
    public abstract BaseMessageProcessor.Result process(DDMQMessageWrapper messageWrapper);

    protected <T> T convert(String json, Class<T> resultClass) {
        Assert.notNull(json);
        Assert.notNull(resultClass);

        ServiceId serviceId = ServiceId.create(this, "convert");
        try {
            return JSON.parseObject(json, resultClass);
        } catch (Exception ex) {
            Logs.error(ex, LOGGER, serviceId, "convert message to class[{}] exception, message[{}]",
                    resultClass.getName(), json);
            // The thrown exception carries the class name and the full JSON in its message. The
            // parse exception itself appears only in the log entry above.
            throw new DDMQMessageDeserializerException(CommonUtils.formatString("convert message to class[{}] exception, message[{}]",
                    resultClass.getName(), json));
        }
    }

    /**
     * Works like the Class variant, but a TypeReference keeps generic element types such as
     * List<Foo>, which a plain Class object cannot express.
     */
    protected <T> T convert(String json, TypeReference<T> typeReference) {
        Assert.notNull(json);
        Assert.notNull(typeReference);

        ServiceId serviceId = ServiceId.create(this, "convert");
        try {
            return JSON.parseObject(json, typeReference);
        } catch (Exception ex) {
            Logs.error(ex, LOGGER, serviceId, "convert message to type[{}] exception, message[{}]",
                    typeReference.getType().getTypeName(), json);
            throw new DDMQMessageDeserializerException(CommonUtils.formatString("convert message to type[{}] exception, message[{}]",
                    typeReference.getType().getTypeName(), json));
        }
    }
}
