package com.garmetro.carrera.consumer.thrift.client;

import com.garmetro.carrera.sd.Env;

import java.io.Serializable;

/**
 * Stand-in for the Carrera client (served by no registry): consumer settings. The retry interval is in
 * milliseconds.
 */
public class CarreraConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int RETRY_INTERVAL = 100;

    public static final int MAX_BATCH_SIZE = 8;

    private String groupId;
    private Env env;
    private int retryInterval = RETRY_INTERVAL;
    private int maxBatchSize = MAX_BATCH_SIZE;

    public CarreraConfig() {
    }

    public CarreraConfig(String groupId, Env env) {
        this.groupId = groupId;
        this.env = env;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Env getEnv() {
        return env;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }
}
