package com.didichuxing.dps.common.utils;

import org.junit.Assert;

/**
 * Base of tests: print a value, and check a condition while printing the value it is about.
 */
public abstract class TestUtils {

    protected static void p(Object obj) {
        System.out.println(obj);
    }

    protected static void test(Object obj, boolean expected) {
        p(obj);
        Assert.assertTrue(String.valueOf(obj), expected);
    }
}
