/*
 * Registers message processors by consumer group and topic, then starts one Carrera consumer per
 * group and routes each incoming message to the matching processor. addListener must be called for
 * every listener before startConsumeAll. It resolves the group, rejects duplicate group/topic
 * pairs and records the processor in two maps. startConsumeAll creates consumers only for the
 * groups present when it runs, builds each consumer from the shared injected DDMQConsumerConfig,
 * and looks up processors by the context's group id and topic.
 */
package com.didichuxing.dps.mq.ddmq.consumer.core;

import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.dps.mq.common.exception.DDMQConfigException;
import com.didichuxing.dps.mq.common.exception.DDMQConsumerException;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQConsumer;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQConsumerConfig;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQMessageProcessor;
import com.didichuxing.dps.mq.ddmq.consumer.annotation.DDMQMessageListener;
import com.didichuxing.dps.mq.ddmq.consumer.model.DDMQMessageProcessorWrapper;
import com.didichuxing.dps.mq.ddmq.consumer.model.DDMQMessageWrapper;
import com.didichuxing.dps.mq.ddmq.consumer.support.DDMQConsumerConfigBuilder;
import com.garmetro.carrera.consumer.thrift.client.BaseMessageProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DDMQListenerManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DDMQListenerManager.class);
    /**
     * key是topic和group的混合
     */
    private Map<ListenerPath, DDMQMessageProcessorWrapper> processorRegistryMap = new ConcurrentHashMap<>(32);
    /**
     * 按照groupName注册监听器
     */
    private Map<String, List<ListenerRegistry>> groupRegistryMap = new ConcurrentHashMap<>(16);

    /**
     * Stays null when the manager is created without Spring injection. checkConsumerConfig turns
     * that case into a DDMQConfigException on the first call.
     */
    @Autowired
    private DDMQConsumerConfig globalConsumerConfig;

    public void addListener(String beanName, DDMQMessageProcessor bean, DDMQMessageListener meta) {
        checkConsumerConfig();

        // A group is required: with groupName "" and no defaultGroupName the listener could not be
        // routed, so registration fails early.
        if (StringUtils.isBlank(meta.groupName()) && StringUtils.isBlank(globalConsumerConfig.getDefaultGroupName())) {
            throw new DDMQConfigException("@DDMQMessageListener not set groupName, and DDMQConsumerConfig not set defaultGroupName");
        }

        // A blank annotation value falls back to the default. For example, groupName "" with
        // defaultGroupName "orders" on topic "pay" gives the key orders/pay.
        String groupName = StringUtils.defaultIfBlank(meta.groupName(), globalConsumerConfig.getDefaultGroupName());
        ListenerPath listenerPath = new ListenerPath(groupName, meta.topic());

        // A second bean for the same group and topic would make routing ambiguous, so registration
        // throws and names both beans.
        if (processorRegistryMap.containsKey(listenerPath)) {
            throw new DDMQConsumerException(
                    CommonUtils.formatString("duplicate topic consumer [{}/{}] for[{}]",
                            processorRegistryMap.get(listenerPath).getBeanName(), beanName, listenerPath.getTopic()));
        }

        processorRegistryMap.putIfAbsent(listenerPath, new DDMQMessageProcessorWrapper(beanName, bean));

        ListenerRegistry registry = new ListenerRegistry();
        registry.setGroupName(groupName);
        registry.setTopic(meta.topic());
        registry.setMeta(meta);
        registry.setProcessor(bean);

        // The keys of this per-group map decide how many consumers startConsumeAll creates;
        // routing itself reads processorRegistryMap.
        groupRegistryMap.computeIfAbsent(groupName, k -> new ArrayList<>()).add(registry);
    }


    public void startConsumeAll() {
        checkConsumerConfig();

        // If nothing is registered, no consumer is built at all.
        if (groupRegistryMap.isEmpty()) {
            return;
        }

        ServiceId serviceId = ServiceId.create(this, "startConsumeAll");

        // 每个group启动一个消费者，消息按group和topic分发给已注册的处理者
        groupRegistryMap.forEach((group, registries) -> {

            // Each group's config is built by DDMQConsumerConfigBuilder from the global config and
            // this group's name.
            DDMQConsumer consumer = new DDMQConsumer(buildDDMQConsumerConfig(group));

            // The worker thread count falls back to 5 when it is not positive, and a null extra
            // thread map is replaced with an empty one.
            consumer.startConsume((message, context) -> {
                DDMQMessageWrapper messageWrapper = null;
                try {
                    messageWrapper = new DDMQMessageWrapper(message, context);
                    // Routing uses the group id and topic reported in the context. These must
                    // equal the resolved group name and the annotation topic used at registration.
                    DDMQMessageProcessorWrapper processorWrapper = findProcessor(context.getGroupId(), context.getTopic());

                    // When no processor is registered for this pair, the message is logged and
                    // reported as FAIL.
                    if (processorWrapper == null) {
                        Logs.error(LOGGER, serviceId, "find none processor for[{}#{}]",
                                context.getGroupId(), context.getTopic());
                        return BaseMessageProcessor.Result.FAIL;
                    }

                    return processorWrapper.getProcessor().processInternal(messageWrapper, processorWrapper);
                } catch (Exception ex) {
                    Logs.error(ex, LOGGER, serviceId, "consume message exception, group[{}], topic[{}], message[{}]",
                            context.getGroupId(), context.getTopic(),
                            Optional.ofNullable(messageWrapper).map(DDMQMessageWrapper::getBody).orElse("<null>"));
                    return BaseMessageProcessor.Result.FAIL;
                }
            }, globalConsumerConfig.getWorkerThreadCountOrDefault(), Optional.ofNullable(globalConsumerConfig.getExtraThreadMap())
                    .orElseGet(HashMap::new));
        });
    }

    /**
     * 按group和topic查找已注册的处理执行者
     */
    private DDMQMessageProcessorWrapper findProcessor(String groupId, String topic) {
        // Builds a throwaway ListenerPath only as a lookup key; equality uses just the group and
        // topic.
        return processorRegistryMap.get(new ListenerPath(groupId, topic));
    }

    private DDMQConsumerConfig buildDDMQConsumerConfig(String group) {
        return DDMQConsumerConfigBuilder.buildFromDefaultConfig(group, globalConsumerConfig);
    }

    /**
     * Guards both public entry points against a missing injected config.
     */
    private void checkConsumerConfig() {
        if (globalConsumerConfig == null) {
            throw new DDMQConfigException("require [com.didichuxing.dps.mq.ddmq.consumer.DDMQConsumerConfig] type bean");
        }
    }

    /**
     * Holds one listener's resolved group, topic, bean and annotation, collected per group in
     * groupRegistryMap.
     */
    private static class ListenerRegistry {

        private String groupName;
        private String topic;
        private DDMQMessageProcessor processor;
        private DDMQMessageListener meta;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public DDMQMessageProcessor getProcessor() {
            return processor;
        }

        public void setProcessor(DDMQMessageProcessor processor) {
            this.processor = processor;
        }

        public DDMQMessageListener getMeta() {
            return meta;
        }

        public void setMeta(DDMQMessageListener meta) {
            this.meta = meta;
        }
    }

    /**
     * Map key for processorRegistryMap. equals and hashCode use only the group and topic, so
     * beanName does not affect lookups or duplicate detection.
     */
    private static class ListenerPath {

        private String group;
        private String topic;

        private String beanName;

        public ListenerPath(String group, String topic) {
            this.group = group;
            this.topic = topic;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getBeanName() {
            return beanName;
        }

        public void setBeanName(String beanName) {
            this.beanName = beanName;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) { return true; }
            if (!(object instanceof ListenerPath)) { return false; }
            ListenerPath that = (ListenerPath)object;
            return Objects.equals(group, that.group) &&
                    Objects.equals(topic, that.topic);
        }

        @Override
        public int hashCode() {
            return Objects.hash(group, topic);
        }
    }
}
