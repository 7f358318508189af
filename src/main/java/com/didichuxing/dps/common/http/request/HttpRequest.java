/*
 * Holds everything HttpComponent needs to send one call: the method, URL, params, body, charset,
 * content type, headers, cookies and timeouts, all changed through plain setters. Field defaults
 * make a GET with UTF-8 encoding, a 5000 ms read timeout and a 3000 ms connect timeout. For POST
 * and PUT, HttpComponent writes the content type it picks back into this object, so a reused
 * request keeps that type.
 */
package com.didichuxing.dps.common.http.request;

import com.didichuxing.dps.common.http.HttpComponent;

import java.util.Map;

/**
 * http请求，由{@link HttpComponent#request(HttpRequest, Class)}发送
 */
public class HttpRequest {

    /**
     * A null method makes HttpComponent.request throw NullPointerException, because it switches on
     * this enum.
     */
    private MethodEnum          method         = MethodEnum.GET;
    private String              url;
    /**
     * GET/DELETE拼到url上，POST/PUT在没有postData时作为表单提交
     */
    private Map<String, String> params;
    /**
     * POST/PUT的请求体，以'{'或'['开头时按json提交
     */
    private String              postData;
    /**
     * Used both to URL-encode GET and DELETE param values and as the charset of POST and PUT
     * bodies.
     */
    private String              encode         = HttpComponent.DEFAULT_CHARSET;
    /**
     * When blank, application/json is sent. POST and PUT always overwrite it, so a value set here
     * only reaches GET and DELETE.
     */
    private String              contentType;
    /**
     * Applied before the trace, span and Content-Type headers, so those replace any same-named
     * entries here.
     */
    private Map<String, String> headers;
    /**
     * Sent as one Cookie header of name=value pairs joined with ";".
     */
    private Map<String, String> cookies;
    /**
     * 读取超时，单位：毫秒
     */
    private int                 soTimeout      = HttpComponent.DEFAULT_SO_TIMEOUT;
    /**
     * 连接超时，单位：毫秒
     */
    private int                 connectTimeout = HttpComponent.DEFAULT_CONNECT_TIMEOUT;

    /**
     * Relies on the field defaults: GET, UTF-8, default timeouts, and no params.
     */
    public static HttpRequest newGet(String url) {
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        return request;
    }

    /**
     * A non-blank postData is the whole body, and params are then ignored; after trimming, a
     * leading '{' or '[' sends it as JSON, anything else as form-urlencoded.
     */
    public static HttpRequest newPost(String url, String postData) {
        HttpRequest request = new HttpRequest();
        request.setMethod(MethodEnum.POST);
        request.setUrl(url);
        request.setPostData(postData);
        return request;
    }

    public MethodEnum getMethod() {
        return method;
    }

    public void setMethod(MethodEnum method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public enum MethodEnum {
        GET,
        POST,
        PUT,
        DELETE
    }

    /**
     * Names of the two headers that HttpComponent sets itself.
     */
    public enum HeaderEnum {
        ContentType("Content-Type"),
        Cookie("Cookie");

        private final String headerName;

        HeaderEnum(String headerName) {
            this.headerName = headerName;
        }

        public String getHeaderName() {
            return headerName;
        }
    }
}
