/*
 * Holds at most MAX_CAPACITY (two) entries, newest first: each put pushes to the front and drops
 * the oldest beyond the limit, and lookups scan the list matching getSecond(), by exact second or
 * by an inclusive range.
 */
package com.weltetor.apollo.sdk.handler.reporter.metric;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TimeLineStore {
    private static final int MAX_CAPACITY = 2;
    private LinkedList<Entity> entities;

    public TimeLineStore() {
        this.entities = new LinkedList<>();
    }

    public void put(Entity entity) {
        // Putting seconds 10, 11 and 12 in that order leaves [12, 11], so get(10) then returns
        // null.
        entities.addFirst(entity);
        removeIfFull();
    }

    public Entity get(long second) {
        if (entities.isEmpty()) {
            return null;
        }
        // If two entries share a second, the newer one is returned, because the scan starts at the
        // front.
        for (Entity entity : entities) {
            if (entity.getSecond() == second) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> get(long startSecond, long endSecond) {
        if (entities.isEmpty()) {
            return new ArrayList<>();
        }
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.getSecond() >= startSecond
                    && entity.getSecond() <= endSecond) {
                result.add(entity);
            }
        }
        return result;
    }

    private void removeIfFull() {
        while (!entities.isEmpty() && entities.size() > MAX_CAPACITY) {
            entities.removeLast();
        }
    }

    public int getMaxCapacity() {
        return MAX_CAPACITY;
    }

    public interface Entity {
        long getSecond();
    }
}
