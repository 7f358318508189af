/*
 * Carrera config extended with a set of topic names to register. DDMQProducer's single-argument
 * constructor builds its topic list from this set. The set starts empty, and the setter replaces
 * it as a whole.
 */
package com.didichuxing.dps.mq.ddmq.producer;

import com.garmetro.carrera.config.CarreraConfig;
import com.garmetro.carrera.sd.Env;

import java.util.HashSet;
import java.util.Set;

public class DDMQProducerConfig extends CarreraConfig {

    private static final long serialVersionUID = -6262278564470047525L;

    private Set<String> registerTopicSet = new HashSet<>();

    public DDMQProducerConfig() {
        super();
    }

    public DDMQProducerConfig(Env env) {
        super(env);
    }

    public Set<String> getRegisterTopicSet() {
        return registerTopicSet;
    }

    public void setRegisterTopicSet(Set<String> registerTopicSet) {
        this.registerTopicSet = registerTopicSet;
    }
}
