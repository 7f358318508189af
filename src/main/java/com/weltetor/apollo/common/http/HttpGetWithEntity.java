/*
 * Lets a GET request carry a body: it accepts an entity like a POST while still reporting GET as
 * its method.
 */
package com.weltetor.apollo.common.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * HttpGet with entity body
 * 
 * 
 */
public class HttpGetWithEntity extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_NAME = "GET";

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
