/*
 * Sends GET, POST, PUT and DELETE calls through Apache HttpClient and turns the body of a 200
 * reply into a requested type with fastjson. request picks a builder by method. GET and DELETE put
 * the params into the URL query and run through httpSimpleOp. POST and PUT send raw post data or
 * form-encoded params as the body through httpEntityOp. Both paths add headers, trace ids and
 * cookies via setHeader, run the held client, and pass the reply to readResponse, which closes it.
 * Two shared static clients are made once and closed only by a JVM shutdown hook, while close()
 * closes any other held client.
 */
package com.didichuxing.dps.common.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.util.IOUtils;
import com.didichuxing.dps.common.exception.HttpException;
import com.didichuxing.dps.common.http.request.HttpRequest;
import com.didichuxing.dps.common.http.request.HttpRequest.HeaderEnum;
import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.support.log.LogTags;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.support.trace.Traces;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.qatools.didilog.LogMessage;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http组件，用于进行远程http请求处理
 *
 * <p>
 * 使用示例：
 * <pre>
 *  1. 自动关闭连接
 *  try(HttpComponent httpComponent = HttpComponent.newInstance()) {
 *            HttpResult<String> result = httpComponent.request(HttpRequest.newGet(url));
 *
 *             System.out.println(result);
 *  }
 * </pre>
 */
public class HttpComponent implements AutoCloseable {

    /**
     * Used by readResponse to log each call's outcome under the class's service id.
     */
    private static final Logger                   LOGGER = LoggerFactory.getLogger(HttpComponent.class);

    /**
     * 线程池总连接数
     */
    public static final int                       DEFAULT_MAX_TOTAL    = 200;
    /**
     * 每个路由的默认连接数
     */
    public static final int                       DEFAULT_MAX_PER_ROUTE  = 20;
    /**
     * 默认连接超时，单位：毫秒
     */
    public static final int                       DEFAULT_CONNECT_TIMEOUT    = 3000;
    /**
     * 默认读取超时，单位：毫秒
     */
    public static final int                       DEFAULT_SO_TIMEOUT   = 5000;

    /**
     * Charset that getParamsString falls back to when none is given; request bodies use the
     * request's own encode value instead.
     */
    public static final String                    DEFAULT_CHARSET            = "UTF-8";

    /**
     * Content-Type that setHeader sends when the request has none; only the body paths fill one
     * in, so GET and DELETE usually carry this value.
     */
    public static final String                    DEFAULT_CONTENT_TYPE       = "application/json";

    /**
     * Shared client built at class load with the default timeouts and no custom connection
     * manager; every instance from startDefault or newInstance() uses this same object.
     */
    private static final CloseableHttpClient DEFAULT_HTTP_CLIENT = HttpClients
        .custom()
        .setDefaultRequestConfig(getDefaultRequestConfig())
        .build();

    /**
     * Shared client whose pool allows 200 connections in total and 20 per route; every instance
     * from startPooledDefault or newPooledInstance() uses it.
     */
    private static final CloseableHttpClient DEFAULT_POOLED_HTTP_CLIENT = HttpClients
        .custom()
        .setDefaultRequestConfig(getDefaultRequestConfig())
        .setConnectionManager(getDefaultPoolingHttpClientConnectionManager())
        .build();

    static {
        // close() skips the two shared clients, so this hook is the only place they are released,
        // when the JVM exits.
        Runtime.getRuntime()
            .addShutdownHook(new Thread(()->{
                IOUtils.close(DEFAULT_HTTP_CLIENT);
                IOUtils.close(DEFAULT_POOLED_HTTP_CLIENT);
            }));
    }

    /**
     * Wraps the shared plain client, so making many instances costs no new connections and closing
     * one leaves the client open.
     */
    public static HttpComponent startDefault(){
        return new HttpComponent(DEFAULT_HTTP_CLIENT);
    }

    /**
     * Wraps the shared pooled client; close() leaves it open like the plain one.
     */
    public static HttpComponent startPooledDefault(){
        return new HttpComponent(DEFAULT_POOLED_HTTP_CLIENT);
    }

    public static HttpComponent newPooledInstance() {
        return startPooledDefault();
    }

    /**
     * A null manager is swapped for a fresh default pool, and a new client is built, so close() on
     * the result does close it.
     */
    public static HttpComponent newPooledInstance(PoolingHttpClientConnectionManager poolingHttpClientConnectionManager) {
        if(poolingHttpClientConnectionManager == null){
            poolingHttpClientConnectionManager = getDefaultPoolingHttpClientConnectionManager();
        }
        return newPooledInstance(getDefaultRequestConfig(), poolingHttpClientConnectionManager);
    }

    /**
     * Either argument may be null and falls back to the defaults; each call builds a separate
     * client owned by the returned instance.
     */
    public static HttpComponent newPooledInstance(RequestConfig defaultRequestConfig, PoolingHttpClientConnectionManager poolingHttpClientConnectionManager){
        return new HttpComponent(HttpClients
                .custom()
                .setDefaultRequestConfig(Optional.ofNullable(defaultRequestConfig).orElse(getDefaultRequestConfig()))
                .setConnectionManager(Optional.ofNullable(poolingHttpClientConnectionManager).orElse(getDefaultPoolingHttpClientConnectionManager()))
                .build());
    }

    /**
     * Same as startDefault: the result shares the static plain client.
     */
    public static HttpComponent newInstance() {
        return startDefault();
    }

    /**
     * Builds a separate client without a pool setting; a null config gives the 3000 ms connect and
     * 5000 ms read timeouts.
     */
    public static HttpComponent newInstance(RequestConfig requestConfig) {
        return new HttpComponent(HttpClients
                .custom()
                .setDefaultRequestConfig(Optional.ofNullable(requestConfig).orElse(getDefaultRequestConfig()))
                .build());
    }


    /**
     * Stays null after the no-arg constructor until setHttpClient is called; the request paths
     * call it directly, so it must be set first.
     */
    private CloseableHttpClient httpClient;

    public HttpComponent() {
    }

    public HttpComponent(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * http请求，返回值转换为字符串
     *
     * @param request http请求
     * @return 字符串
     */
    public HttpResult<String> request(HttpRequest request) {
        // The reply body is passed to the parser with String as the target type.
        return request(request, String.class);
    }

    /**
     * http请求，返回值转换为指定类
     *
     * @param request http请求
     * @return 指定类
     */
    public <T> HttpResult<T> request(HttpRequest request, Class<T> resultClass) {
        // Any method not named here falls back to GET, so its params go into the URL rather than a
        // body.
        switch (request.getMethod()) {
            case GET:
                return get(request, resultClass);
            case POST:
                return post(request, resultClass);
            case PUT:
                return put(request, resultClass);
            case DELETE:
                return delete(request, resultClass);
            default:
                return get(request, resultClass);
        }
    }

    /**
     * Lets callers ask for generic targets such as a list of objects, which a Class cannot
     * express; a null reference parses to JSONObject.
     */
    public <T> HttpResult<T> request(HttpRequest request, TypeReference<T> typeReference) {
        switch (request.getMethod()) {
            case GET:
                return get(request, typeReference);
            case POST:
                return post(request, typeReference);
            case PUT:
                return put(request, typeReference);
            case DELETE:
                return delete(request, typeReference);
            default:
                return get(request, typeReference);
        }
    }

    /**
     * http的get
     *
     * @param request http请求
     * @return
     */
    private <T> HttpResult<T> get(HttpRequest request, Class<T> resultClass) {
        // The supplier is lazy: httpSimpleOp builds the URL only after checking that request is
        // not null.
        return httpSimpleOp(request, resultClass, () -> new HttpGet(addUrlParams(request.getUrl(),
            request.getParams(), request.getEncode())));
    }

    /**
     * getType turns the reference into a Type, so both overloads share one code path.
     */
    private <T> HttpResult<T> get(HttpRequest request, TypeReference<T> typeReference) {
        return httpSimpleOp(request, getType(typeReference), () -> new HttpGet(addUrlParams(request.getUrl(),
            request.getParams(), request.getEncode())));
    }

    /**
     * http的delete
     *
     * @param request http请求
     * @return
     */
    private <T> HttpResult<T> delete(HttpRequest request, Class<T> resultClass) {
        return httpSimpleOp(request, resultClass, () -> new HttpDelete(addUrlParams(request.getUrl(),
            request.getParams(), request.getEncode())));
    }

    private <T> HttpResult<T> delete(HttpRequest request, TypeReference<T> typeReference) {
        return httpSimpleOp(request, getType(typeReference), () -> new HttpDelete(addUrlParams(request.getUrl(),
            request.getParams(), request.getEncode())));
    }

    /**
     * http的post
     *
     * @param request http请求
     * @return
     */
    private <T> HttpResult<T> post(HttpRequest request, Class<T> resultClass) throws HttpException{
        // The URL gets no query string here; params go into the body inside httpEntityOp.
        return httpEntityOp(request, resultClass, () -> new HttpPost(request.getUrl()));
    }

    private <T> HttpResult<T> post(HttpRequest request, TypeReference<T> typeReference) {
        return httpEntityOp(request, getType(typeReference), () -> new HttpPost(request.getUrl()));
    }

    /**
     * http的put方法
     *
     * @param request http请求
     * @return
     */
    private <T> HttpResult<T> put(HttpRequest request, Class<T> resultClass) {
        return httpEntityOp(request, resultClass, () -> new HttpPut(request.getUrl()));
    }

    private <T> HttpResult<T> put(HttpRequest request, TypeReference<T> typeReference) {
        return httpEntityOp(request, getType(typeReference), () -> new HttpPut(request.getUrl()));
    }

    /**
     * Exceptions from building the method object in the supplier are thrown before the try block,
     * so they reach the caller without being wrapped.
     */
    private <T> HttpResult<T> httpEntityOp(HttpRequest request, Type resultType,
                                         Supplier<HttpEntityEnclosingRequestBase> httpOpSupplier) {
        Assert.notNull(request);
        Assert.notNull(resultType);
        Assert.notNull(httpOpSupplier);
        HttpEntityEnclosingRequestBase httpOp = httpOpSupplier.get();
        Assert.notNull(httpOp);
        try {
            RequestConfig requestConfig = getRequestConfig(request);
            httpOp.setConfig(requestConfig);
            final HttpContext httpContext = new BasicHttpContext();
            final List<NameValuePair> postParams;
            // Post data wins over params. Its trimmed start picks the content type: "  [1,2]"
            // gives application/json, "a=1&b=2" gives form-urlencoded. This changes the caller's
            // HttpRequest, which keeps the new content type after the call.
            if (StringUtils.isNotBlank(request.getPostData())) {
                String postData = request.getPostData().trim();
                if(postData.startsWith("{") || postData.startsWith("[")){
                    request.setContentType(ContentType.APPLICATION_JSON.getMimeType());
                }else{
                    request.setContentType(ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
                }

                // The untrimmed post data is sent, encoded with the request's encode value as
                // charset; setHeader then writes the Content-Type chosen above.
                httpOp.setEntity(new StringEntity(request.getPostData(), request.getEncode()));
            } else {
                // With no post data the content type is always form-urlencoded. An empty or null
                // params map gives no body at all.
                request.setContentType(ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
                postParams = map2Pair(request.getParams());
                if (postParams != null && !postParams.isEmpty()) {
                    httpOp.setEntity(new UrlEncodedFormEntity(postParams, request.getEncode()));
                }
            }
            // Must run after the content type is set on the request, because setHeader reads it
            // from there.
            setHeader(request, httpOp, httpContext);
            // The reply is not closed here; readResponse closes it in its finally block.
            CloseableHttpResponse response = this.httpClient.execute(httpOp, httpContext);
            return readResponse(request, response, resultType);
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception e) {
            // I/O errors, timeouts and other failures become HttpException carrying the original
            // cause.
            throw new HttpException(e, "http request exception: " + e.getMessage());
        }
    }


    /**
     * Unlike httpEntityOp, the request config and header setup run outside the try, so their
     * exceptions are not wrapped into HttpException.
     */
    private <T> HttpResult<T> httpSimpleOp(HttpRequest request, Type resultType,
                                         Supplier<HttpRequestBase> httpOpSupplier) {
        Assert.notNull(request);
        Assert.notNull(resultType);
        Assert.notNull(httpOpSupplier);
        HttpRequestBase httpOp = httpOpSupplier.get();
        Assert.notNull(httpOp);
        RequestConfig requestConfig = getRequestConfig(request);
        final HttpContext httpContext = new BasicHttpContext();

        setHeader(request, httpOp, httpContext);

        httpOp.setConfig(requestConfig);
        try {
            CloseableHttpResponse response = this.httpClient.execute(httpOp, httpContext);
            return readResponse(request, response, resultType);
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception e) {
            throw new HttpException(e, "http request exception: " + e.getMessage());
        }
    }

    @Override
    public void close() {
        // The shared default clients stay open for other components; the shutdown hook closes them.
        if (httpClient != DEFAULT_HTTP_CLIENT && httpClient != DEFAULT_POOLED_HTTP_CLIENT) {
            IOUtils.close(httpClient);
        }
    }

    /* ---------------- static method -------------------- */

    /**
     * 添加参数
     *
     * @param url
     * @param params
     * @param charset
     * @return 拼接好参数的url
     */
    public static String addUrlParams(String url, final Map<String, String> params, String charset) {
        String paramsStr = null;
        try {
            paramsStr = getParamsString(params, charset);
        } catch (UnsupportedEncodingException e) {
            // Only a bad charset name can throw here; it becomes the unchecked HttpException so
            // callers need no checked handling.
            throw new HttpException("UnsupportedEncodingException, please check charset");
        }
        if (StringUtils.isNotBlank(paramsStr)) {
            if (StringUtils.contains(url, "?")) {
                url += "&" + paramsStr;
            } else {
                url += "?" + paramsStr;
            }
        }
        return url;
    }

    /**
     * 获取http参数的字符串
     *
     * @param params
     * @param charset
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getParamsString(final Map<String, String> params, String charset)
                                                                                         throws UnsupportedEncodingException {
        // A null charset means UTF-8.
        charset = Optional.ofNullable(charset).orElse(DEFAULT_CHARSET);

        // Null for null or empty maps, which addUrlParams treats as blank.
        if (null == params) {
            return null;
        }
        if (params.isEmpty()) {
            return null;
        }
        // Entries with a null key or value are skipped. Only values are URL-encoded; keys are
        // appended as they are. The order follows the map's iteration order.
        StringBuilder result = new StringBuilder();
        Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
        if (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if ((null != key) && (null != value)) {
                result.append(key).append("=").append(URLEncoder.encode(value, charset));
            }
        }
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if ((null != key) && (null != value)) {
                // The '&' depends on the builder already holding text, not on position. So
                // {a=null, b="1", c="x&y"} gives "b=1&c=x%26y" with no leading '&'.
                result.append(result.length() > 0 ? "&" : "");
                result.append(key).append("=").append(URLEncoder.encode(value, charset));
            }
        }
        // May be "" when every entry was skipped; addUrlParams then leaves the url as it is.
        return result.toString();
    }

    /**
     * 转换相关
     *
     * @param inMap
     * @return
     */
    public static List<NameValuePair> map2Pair(Map<String, String> inMap) {
        // Null for null or empty maps lets httpEntityOp skip the body. Null keys or values are
        // passed through as they are, unlike in getParamsString.
        if (inMap == null || inMap.size() == 0) {
            return null;
        }
        Set<Entry<String, String>> entrySet = inMap.entrySet();

        List<NameValuePair> qparams = new ArrayList<>();
        for (Entry<String, String> entry : entrySet) {
            qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return qparams;
    }

    /**
     * Returns true only when trimmed text starts with '{' or '['. Blank text, doctype pages, HTML
     * and everything else give false.
     */
    public static boolean isJsonResponse(String content) {
        if (StringUtils.isBlank(content)) {
            return false;
        }
        String trimmedContent = content.trim();
        if (trimmedContent.startsWith("{") || trimmedContent.startsWith("[")) {
            return true;
        }
        if(StringUtils.startsWithIgnoreCase(trimmedContent, "<!DOCTYPE")){
            return false;
        }
        if(StringUtils.containsIgnoreCase(trimmedContent, "<html")){
            return false;
        }
        return false;
    }

    private static <T> HttpResult<T> readResponse(HttpRequest request, CloseableHttpResponse response,
                                                 Class<T> responseClass)
                                                                     throws Exception {
        return readResponse(request, response, (Type) responseClass);
    }

    private static <T> HttpResult<T>  readResponse(HttpRequest request, CloseableHttpResponse response, Type type)
                                                                      throws Exception {
        try {
            // A null type parses the body into a JSONObject.
            type = Optional.ofNullable(type).orElse(JSONObject.class);

            final StatusLine line = response.getStatusLine();
            HttpResult<T> httpResult = new HttpResult<>();
            // The status code and headers are copied before the status check, so failed results
            // still carry them.
            httpResult.setStatusCode(line.getStatusCode());
            setResponseHeader(httpResult, response);
            // Any status other than 200, including 201 or 204, is logged and returned as a failed
            // result with a message like "http-error-404". The body is never read and no exception
            // is thrown.
            if (line.getStatusCode() != 200) {
                Logs.error(LogTags._com_http_failure, LOGGER, ServiceId.create(HttpComponent.class, "readResponse"),
                    "code={}:{}||url={}", HttpResult.ReturnCode.HTTP_ERROR_STATUS_NOT_OK, line.getStatusCode(),
                    request.getUrl());
                Results.fail(httpResult, ResultCodes.ERROR, "http-error-" + line.getStatusCode());
                return httpResult;
            }
            // With no charset argument, EntityUtils uses the entity's declared charset or the
            // library default.
            String rString = EntityUtils.toString(response.getEntity());
            // Only the first 1000 characters of the body go to the log, but the full body is
            // parsed.
            Logs.info(LogTags._com_http_success, LOGGER, ServiceId.create(HttpComponent.class, "readResponse"),
                "url={}||reponse={}", request.getUrl(), CommonUtils.shorten(rString, 1000));

            try {
                httpResult.setData(JSON.parseObject(rString, type));
            } catch (Exception ex) {
                // The exception message includes the target type name, the URL and the whole body,
                // to help find what failed to parse.
                throw new HttpException(ex, "[{}]parse response to target type[{}] exception, request[{}], response[{}]",
                    HttpResult.ReturnCode.HTTP_ERROR_PARSE_RESPONSE,
                    type.getTypeName(),
                    request.getUrl(), rString);
            }

            return httpResult;
        } finally {
            // Runs on every path, including non-200 and parse failures, so the connection goes
            // back to the client.
            IOUtils.close(response);
        }
    }

    /**
     * Custom headers go first. The trace id, span id and Content-Type then replace any custom
     * header with the same name, because setHeader overwrites. The context argument is not read
     * here.
     */
    private static void setHeader(final HttpRequest request, HttpMessage httpMessage, HttpContext httpContext) {
        // Both request paths assert that request is not null, so this return only matters for
        // other callers.
        if (request == null) {
            return;
        }
        //自定义的header
        Optional.ofNullable(request.getHeaders()).filter(map -> !map.isEmpty()).ifPresent(map ->
                map.forEach(httpMessage::setHeader));

        // Passes the current trace id on and makes a new sub-span id for each outgoing call.
        httpMessage.setHeader(LogMessage.HEADER_TRACEID, Traces.getTraceId());
        httpMessage.setHeader(LogMessage.HEADER_SPANID, Traces.generateSubSpanId());

        httpMessage.setHeader(HeaderEnum.ContentType.getHeaderName(), StringUtils.isNotBlank(request.getContentType())
                ? request.getContentType() : DEFAULT_CONTENT_TYPE);

        // The request config ignores cookies, so the client never sends them itself. The map is
        // turned into a Cookie header here by hand, e.g. {a=1, b=2} joins into "a=1;b=2".
        final BasicCookieStore cookieStore = new BasicCookieStore();
        //自定义的cookies
        Optional.ofNullable(request.getCookies()).filter(map -> !map.isEmpty()).ifPresent(map ->
                map.forEach((key, value) -> {
                    final BasicClientCookie cookie = new BasicClientCookie(key, value);
                    cookieStore.addCookie(cookie);
                }));

        // When cookies exist, this header replaces any "Cookie" entry from the custom headers.
        if (CollectionUtils.isNotEmpty(cookieStore.getCookies())) {
            // Cookie
            httpMessage.setHeader(HeaderEnum.Cookie.getHeaderName(), cookieStore.getCookies()
                    .stream()
                    .map(cookie -> cookie.getName() + "=" + cookie.getValue())
                    .collect(Collectors.joining(";")));
        }
    }

    /**
     * 设置响应的header
     *
     * @param result
     * @param httpResponse
     */
    private static void setResponseHeader(HttpResult result, final HttpResponse httpResponse) {
        // Headers with the exact same name are merged into one value joined by ';'. Two Set-Cookie
        // headers "a=1" and "b=2" become "a=1;b=2". A reply with no headers leaves the result
        // untouched.
        Optional.ofNullable(httpResponse).filter(response -> response.getAllHeaders() != null && response.getAllHeaders().length > 0)
            .ifPresent(response -> Stream.of(response.getAllHeaders())
                .collect(Collectors.groupingBy(Header::getName))
                .forEach((name, list) -> result.setHeader(name, list.stream().map(Header::getValue).collect(Collectors.joining(";"))))
            );
    }

    /**
     * The anonymous TypeReference subclass captures JSONObject as the fallback Type when the
     * reference is null.
     */
    private <T> Type getType(TypeReference<T> typeReference) {
        return Optional.ofNullable(typeReference).map(TypeReference::getType).orElse(new TypeReference<JSONObject>() {}.getType());
    }

    /**
     * Set on each method object, so the request's own timeouts replace the client's default config
     * for that call. Ignoring cookies keeps Set-Cookie replies from being stored.
     */
    private static RequestConfig getRequestConfig(HttpRequest request) {
        return RequestConfig.custom()
                .setSocketTimeout(request.getSoTimeout())
                .setConnectTimeout(request.getConnectTimeout())
                .setCookieSpec(CookieSpecs.IGNORE_COOKIES)
                .build();
    }

    private static RequestConfig getDefaultRequestConfig(){
        return RequestConfig.custom()
            .setSocketTimeout(DEFAULT_SO_TIMEOUT)
            .setConnectTimeout(DEFAULT_CONNECT_TIMEOUT)
            .setCookieSpec(CookieSpecs.IGNORE_COOKIES)
            .build();
    }

    /**
     * Makes a new manager on every call, so each client built from it has its own pool.
     */
    private static PoolingHttpClientConnectionManager getDefaultPoolingHttpClientConnectionManager() {
        PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager();
        poolingHttpClientConnectionManager.setMaxTotal(DEFAULT_MAX_TOTAL);
        poolingHttpClientConnectionManager.setDefaultMaxPerRoute(DEFAULT_MAX_PER_ROUTE);
        return poolingHttpClientConnectionManager;
    }

    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Swaps the client without closing the old one; the caller still owns the old client.
     */
    public void setHttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }


}
