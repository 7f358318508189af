/*
 * Converts between id strings by masking to the low 48 bits or by setting bit 48; non-numeric
 * input throws NumberFormatException.
 */
package com.weltetor.apollo.engine.external.tag;

public class PIDConverter {
    private static final Long MAX_48_NUMBER = (1L << 48) - 1;
    private static final Long MIN_49_NUMBER =  1L << 48;

    public static String uid2Pid(String uid) {
        return String.valueOf(Long.valueOf(uid) & MAX_48_NUMBER);
    }

    public static String pid2Uid(String pid) {
        // For example, "5" gives 281474976710661, which uid2Pid maps back to "5".
        return String.valueOf(Long.valueOf(pid) | MIN_49_NUMBER);
    }

    public static String uid2Did(String uid) {
        return String.valueOf(Long.valueOf(uid) & MAX_48_NUMBER);
    }

}
