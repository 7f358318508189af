/*
 * Holds the load and acknowledgement state of one toggle within a space: the time and version last
 * loaded, the time and version last acknowledged, and optional string extras; each update method
 * overwrites one pair together, and the two-argument constructor starts both load values at 0.
 */
package com.weltetor.apollo.sdk.handler.reporter.metric.toggle;

import java.util.HashMap;
import java.util.Map;

public class ToggleStatus {
    private String space;   //toggle空间名称
    private String name;    //toggle名称
    private long lastLoadTime;  //上次加载时间
    private long lastLoadVersion;   //上一次加载的版本
    private long ackTime;   //确认好时间
    private String ackVersion;  //确认的版本
    private Map<String, String> extras; //其他信息，该字段不是必须的

    public ToggleStatus(String space, String name) {
        this(space, name, 0, 0);
    }

    public ToggleStatus(String space, String name, long lastLoadTime, long lastLoadVersion) {
        this.space = space;
        this.name = name;
        this.lastLoadTime = lastLoadTime;
        this.lastLoadVersion = lastLoadVersion;
        // Acknowledgement starts at time 0 and version "0" until updateRunningStatus is called;
        // ackVersion is a String while lastLoadVersion is a long.
        this.ackTime = 0;
        this.ackVersion = "0";
        // extras is a HashMap with no locking of its own; ToggleStatusStore calls addExtra while
        // holding its lock.
        this.extras = new HashMap<>();
    }

    public void updateLoadedStatus(long lastLoadTime, long lastLoadVersion) {
        this.lastLoadTime = lastLoadTime;
        this.lastLoadVersion = lastLoadVersion;
    }

    public void updateRunningStatus(long ackTime, String ackVersion) {
        this.ackTime = ackTime;
        this.ackVersion = ackVersion;
    }

    public void addExtra(String key, String value) {
        this.extras.put(key, value);
    }

    public String getSpace() {
        return space;
    }

    public String getName() {
        return name;
    }

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public long getLastLoadVersion() {
        return lastLoadVersion;
    }

    public long getAckTime() {
        return ackTime;
    }

    public String getAckVersion() {
        return ackVersion;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
