package com.garmetro.carrera.consumer.thrift;

/**
 * Stand-in for the Carrera client (served by no registry): where a delivered message comes from.
 */
public class Context {

    private final String groupId;
    private final String topic;
    private final String qid;

    public Context(String groupId, String topic, String qid) {
        this.groupId = groupId;
        this.topic = topic;
        this.qid = qid;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTopic() {
        return topic;
    }

    public String getQid() {
        return qid;
    }
}
