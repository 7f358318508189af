/*
 * Holds one experiment group's outcome for a user. That outcome is a test key made of toggle name,
 * version and group name joined by colons, plus the group's arguments. Jackson serializes these as
 * testKey and args, and the group name stays out of JSON.
 */
package com.weltetor.apollo.engine.model.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class Assignment {
    private final String testKey;
    private String groupName = "";
    private Map<String, Object> args = new HashMap<>();

    public Assignment(String toggleName, int toggleVersion, String groupName, Map<String, Object> testArgs) {
        this.groupName = groupName;
        this.args = testArgs;
        testKey = String.format("%s:%d:%s", toggleName, toggleVersion, groupName);
    }

    /**
     * Rebuilds from a key alone and leaves args empty. "promo:4:B" gives group B, while a key that
     * does not split into exactly three parts keeps the group name empty.
     */
    public Assignment(String testKey){
        String[] split = testKey.split(":");
        if (split.length == 3) {
            this.groupName = split[2];
        }
        this.testKey = testKey;
    }

    @JsonProperty("testKey")
    public String getTestKey() {
        return testKey;
    }

    @JsonProperty("args")
    public Map<String, Object> getArgs() {
        return args;
    }

    @JsonIgnore
    public String getGroupName() {
        return groupName;
    }

    @Override
    public String toString() {
        return "Assignment{" +
                "testKey='" + testKey + '\'' +
                ", groupName='" + groupName + '\'' +
                ", args=" + args +
                '}';
    }
}
