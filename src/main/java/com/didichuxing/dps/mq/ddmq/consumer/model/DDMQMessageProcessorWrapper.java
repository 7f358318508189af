/*
 * Holds one listener's Spring bean name together with its DDMQMessageProcessor instance, with no
 * checks on either value. The two-argument constructor and the no-argument constructor followed by
 * both setters produce the same state. Neither field is final, so either can be replaced after
 * construction.
 */
package com.didichuxing.dps.mq.ddmq.consumer.model;

import com.didichuxing.dps.mq.ddmq.consumer.DDMQMessageProcessor;

public class DDMQMessageProcessorWrapper {

    /**
     * consumer Listener bean name
     */
    private String beanName;

    /**
     * consumer Listener instance
     */
    private DDMQMessageProcessor processor;

    /**
     * constructor
     */
    public DDMQMessageProcessorWrapper() {
    }

    /**
     * constructor with init variables
     *
     * @param beanName
     * @param processor
     */
    public DDMQMessageProcessorWrapper(String beanName, DDMQMessageProcessor processor) {
        this.beanName = beanName;
        this.processor = processor;
    }

    /**
     * getter&setter
     **/
    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public DDMQMessageProcessor getProcessor() {
        return processor;
    }

    public void setProcessor(DDMQMessageProcessor processor) {
        this.processor = processor;
    }
}
