/*
 * Reports the current system time in epoch milliseconds as a version number.
 */
package com.weltetor.apollo.ks.common.version;

import com.weltetor.apollo.ks.common.Version;

import java.util.Date;

public class DateVersion implements Version {
    @Override
    public long get() {
        return (new Date()).getTime();
    }
}
