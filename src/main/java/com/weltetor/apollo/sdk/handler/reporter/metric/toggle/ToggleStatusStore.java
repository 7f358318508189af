/*
 * Tracks a ToggleStatus per toggle, grouped by space and then name; only updateLoadedStatus
 * creates entries, so updateRunningStatus and addExtra do nothing until a toggle is loaded, and
 * every change to a status runs under one LOCK shared by all spaces.
 */
package com.weltetor.apollo.sdk.handler.reporter.metric.toggle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ToggleStatusStore {
    private ConcurrentHashMap<String, Map<String, ToggleStatus>> toggleStatusStore;
    private Object LOCK;

    public ToggleStatusStore() {
        this.toggleStatusStore = new ConcurrentHashMap<>();
        this.LOCK = new Object();
    }

    /**
     * 加载的状态
     *
     * @param space          toggle空间名称
     * @param name           toggle名称
     * @param lastLoadTime   最后一次加载时间
     * @param lastLoadVersion 最近一次加载的版本号
     */
    public void updateLoadedStatus(String space, String name, long lastLoadTime, long lastLoadVersion) {
        // putIfAbsent keeps the first map if two threads create a space at once, so the get below
        // returns the map every caller shares.
        if (!toggleStatusStore.containsKey(space)) {
            toggleStatusStore.putIfAbsent(space, new ConcurrentHashMap<String, ToggleStatus>());
        }
        Map<String, ToggleStatus> statusMap = toggleStatusStore.get(space);
        // The lock makes checking for and creating a toggle one step, so concurrent loads of a new
        // name build one ToggleStatus and later ones update it.
        synchronized (LOCK) {
            if (!statusMap.containsKey(name)) {
                statusMap.put(name, new ToggleStatus(space, name, lastLoadTime, lastLoadVersion));
            } else {
                ToggleStatus toggleStatus = statusMap.get(name);
                toggleStatus.updateLoadedStatus(lastLoadTime, lastLoadVersion);
            }
        }
    }

    /**
     * 更新运行状态
     *
     * @param space      toggle空间名称
     * @param name       toggle名称
     * @param ackTime    运行时间戳
     * @param ackVersion 运行版本
     */
    public void updateRunningStatus(String space, String name, long ackTime, String ackVersion) {
        if (!toggleStatusStore.containsKey(space)) {
            return;
        }
        Map<String, ToggleStatus> statusMap = toggleStatusStore.get(space);
        if (!statusMap.containsKey(name)) {
            return;
        }

        ToggleStatus toggleStatus = statusMap.get(name);
        // The status is fetched outside the lock; the lock only keeps the time and version pair
        // from being written by two callers at once.
        synchronized (LOCK) {
            toggleStatus.updateRunningStatus(ackTime, ackVersion);
        }
    }

    /**
     * 添加额外的信息
     *
     * @param space toggle空间名称
     * @param name  toggle名称
     * @param key   自定义key
     * @param value 自定义值
     */
    public void addExtra(String space, String name, String key, String value) {
        if (!toggleStatusStore.containsKey(space)) {
            return;
        }
        Map<String, ToggleStatus> statusMap = toggleStatusStore.get(space);
        if (!statusMap.containsKey(name)) {
            return;
        }

        ToggleStatus toggleStatus = statusMap.get(name);
        synchronized (LOCK) {
            toggleStatus.addExtra(key, value);
        }
    }

    /**
     * 获取所有加载的ToggleStatus
     *
     * @return List<ToggleStatus> toggleStatuses
     */
    public List<ToggleStatus> values() {
        // Flattens every space into one new list, but its ToggleStatus objects are the stored
        // ones, so later updates show through them.
        List<ToggleStatus> statusList = new ArrayList<>();
        for (Map<String, ToggleStatus> value : toggleStatusStore.values()) {
            statusList.addAll(value.values());
        }
        return statusList;
    }
}
