/*
 * Declares a single method that returns a long value.
 */
package com.weltetor.apollo.ks.common;

public interface Version {

    long get();
}
