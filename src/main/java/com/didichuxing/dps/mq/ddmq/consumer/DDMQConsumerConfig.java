/*
 * Carrera consumer config extended with the settings the listener manager reads: environment tag,
 * fallback group name, worker thread count and a per-group thread map. DDMQConsumerConfigBuilder
 * derives one config per consumer group from a single shared instance of this class.
 */
package com.didichuxing.dps.mq.ddmq.consumer;

import com.didichuxing.dps.common.support.context.EnvironmentEnum;
import com.garmetro.carrera.consumer.thrift.client.CarreraConfig;
import com.garmetro.carrera.sd.Env;

import java.util.HashMap;
import java.util.Map;

public class DDMQConsumerConfig extends CarreraConfig {

    private static final long serialVersionUID = -8639832059816743679L;

    /**
     * Used both as the initial workerThreadCount and as the fallback when that value is not
     * positive.
     */
    private static final int DEFAULT_WORKER_THREAD_COUNT = 5;

    /**
     * 环境标签：DEV/TEST/PRE/PROD
     */
    private EnvironmentEnum environmentEnum;

    /**
     * 用于当{@linkplain com.didichuxing.dps.mq.ddmq.consumer.annotation.DDMQMessageListener#groupName}未指定时
     */
    private String defaultGroupName;

    /**
     * group和线程映射，可以sdk内部使用
     */
    private Map<String, Integer> extraThreadMap = new HashMap<>();

    private int workerThreadCount = DEFAULT_WORKER_THREAD_COUNT;

    public DDMQConsumerConfig() {
        super();
    }

    public DDMQConsumerConfig(String groupId, Env env) {
        super(groupId, env);
    }

    public EnvironmentEnum getEnvironmentEnum() {
        return environmentEnum;
    }

    public void setEnvironmentEnum(EnvironmentEnum environmentEnum) {
        this.environmentEnum = environmentEnum;
    }

    public Map<String, Integer> getExtraThreadMap() {
        return extraThreadMap;
    }

    /**
     * May be set to null; the listener manager replaces a null map with an empty one when it
     * starts consumers.
     */
    public void setExtraThreadMap(Map<String, Integer> extraThreadMap) {
        this.extraThreadMap = extraThreadMap;
    }

    public String getDefaultGroupName() {
        return defaultGroupName;
    }

    public void setDefaultGroupName(String defaultGroupName) {
        this.defaultGroupName = defaultGroupName;
    }

    public int getWorkerThreadCount() {
        return workerThreadCount;
    }

    public void setWorkerThreadCount(int workerThreadCount) {
        this.workerThreadCount = workerThreadCount;
    }

    /**
     * Non-positive values fall back to the default: 0 or -3 gives 5, while 8 stays 8.
     */
    public int getWorkerThreadCountOrDefault() {
        return workerThreadCount <= 0 ? DEFAULT_WORKER_THREAD_COUNT : workerThreadCount;
    }
}
