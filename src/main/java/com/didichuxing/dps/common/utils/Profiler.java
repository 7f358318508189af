/*
 * Keeps one timing tree per thread. Each operation finds the innermost open entry by starting at
 * the root and following the last child for as long as it is still open. An entry records its
 * start time when created and its end time when released, and dump prints the tree recursively
 * with branch prefixes.
 */
package com.didichuxing.dps.common.utils;

import com.didichuxing.dps.common.support.log.Logs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * Per-thread call tree with timings. start opens the root entry, enter opens a child of the
 * innermost open entry, release closes the innermost open entry, and dump prints the tree, e.g.
 * <pre>
 * _stack[id] [12ms] - start:Api#invoke
 * `---[11ms] - Api#invoke
 *     `---[8ms] - Biz#invoke
 * </pre>
 * enter and release without start do nothing.
 */
public abstract class Profiler {

    /**
     * Holds only the root; children hang off it. reset drops the tree, and start replaces it.
     */
    private static final ThreadLocal<Entry> root = new ThreadLocal<>();

    public static void start(String message) {
        // Replaces any previous tree on this thread, whether or not it is finished.
        root.set(new Entry(message));
    }

    public static void enter(String message) {
        Entry current = getCurrentEntry();
        if (current != null) {
            // The new child starts open, so the next enter nests inside it.
            current.subEntries.add(new Entry(message));
        }
    }

    public static void release() {
        Entry current = getCurrentEntry();
        if (current != null) {
            // Once the root is closed, getCurrentEntry returns null, so enter and release do
            // nothing until start is called again.
            current.endTime = System.currentTimeMillis();
        }
    }

    public static void reset() {
        root.remove();
    }

    public static String dump(String prefix) {
        Entry entry = root.get();
        if (entry == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        // A non-empty prefix gets one space appended and appears only on the first line.
        entry.dump(buffer, StringUtils.isEmpty(prefix) ? "" : prefix + " ", "");
        return buffer.toString();
    }

    public static void dump(String logTag, Logger logger) {
        Logs.info(logTag, logger, null, "\n{}", dump(null));
    }

    private static Entry getCurrentEntry() {
        Entry entry = root.get();
        // A missing root, or one that is already closed, means nothing is open.
        if (entry == null || entry.isReleased()) {
            return null;
        }
        // Only the last child of an entry can be open, because enter adds new children only under
        // the innermost open entry.
        while (!entry.subEntries.isEmpty() && !entry.lastSubEntry().isReleased()) {
            entry = entry.lastSubEntry();
        }
        return entry;
    }

    private static class Entry {
        private final String message;
        private final long startTime = System.currentTimeMillis();
        /**
         * -1 marks an entry as open; isReleased checks for endTime >= 0.
         */
        private long endTime = -1;
        private final List<Entry> subEntries = new ArrayList<>();

        Entry(String message) {
            this.message = message;
        }

        boolean isReleased() {
            return endTime >= 0;
        }

        Entry lastSubEntry() {
            return subEntries.get(subEntries.size() - 1);
        }

        void dump(StringBuilder buffer, String firstPrefix, String prefix) {
            // An open entry reports time up to now; an entry started at 1000 and released at 1012
            // shows 12ms.
            long duration = (isReleased() ? endTime : System.currentTimeMillis()) - startTime;
            buffer.append(firstPrefix).append('[').append(duration).append("ms] - ").append(message);
            for (int i = 0; i < subEntries.size(); i++) {
                boolean last = i == subEntries.size() - 1;
                buffer.append('\n');
                // A child that is not last gets +--- and passes "|   " down so the vertical line
                // continues; the last child gets `--- and blank padding.
                subEntries.get(i).dump(buffer, prefix + (last ? "`---" : "+---"), prefix + (last ? "    " : "|   "));
            }
        }
    }
}
