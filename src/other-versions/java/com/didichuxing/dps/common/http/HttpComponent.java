/*
 * Wraps an Apache HttpClient so that callers can send a GET, POST, PUT or DELETE described by an
 * HttpRequest and get back an HttpResult whose data fastjson parses from the response body. The
 * static factories either hand out wrappers around two shared static clients, one plain and one
 * pooled, or build a new client for the caller. The public request overloads dispatch on the
 * method. GET and DELETE go through httpSimpleOp, with params appended to the URL; POST and PUT go
 * through httpEntityOp, with the body taken from postData or form params. Both paths build a
 * per-request RequestConfig and headers, execute, and hand the response to readResponse, which
 * checks the status, parses the body and always closes the response.
 */
package com.didichuxing.dps.common.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.util.IOUtils;
import com.didichuxing.dps.common.exception.HttpException;
import com.didichuxing.dps.common.http.request.HttpRequest;
import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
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
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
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
 * http组件
 */
public class HttpComponent implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpComponent.class);
    /**
     * 最大连接总数
     */
    public static final int    DEFAULT_MAX_TOTAL              = 200;
    /**
     * 每条路由最大连接数
     */
    public static final int    DEFAULT_MAX_PER_ROUTE          = 20;


    /**
     * 连接时间
     */
    public static final int    DEFAULT_CONNECT_TIMEOUT        = 3000;
    /**
     * 超时时间
     */
    public static final int    DEFAULT_SO_TIMEOUT             = 5000;

    /**
     * 默认字符集
     */
    public static final String DEFAULT_CHARSET                = "UTF-8";

    /**
     * 默认contentType
     */
    public static final String DEFAULT_CONTENT_TYPE           = "application/json";

    /**
     * 默认httpClient
     */
    private static final CloseableHttpClient DEFAULT_HTTP_CLIENT = HttpClients.custom().setDefaultRequestConfig(getDefaultRequestConfig()).build();


    /**
     * 默认连接池httpClient
     */
    private static final CloseableHttpClient DEFAULT_POOLED_HTTP_CLIENT = HttpClients.custom()
            .setDefaultRequestConfig(getDefaultRequestConfig())
            .setConnectionManager(getDefaultPoolingHttpClientConnectionManager()).build();

    /**
     * 静态代码块, 注册jvm退出时关闭默认httpClient
     */
    static {
        // close() never closes the two shared static clients, so this hook is where this class
        // closes them, when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            IOUtils.close(DEFAULT_HTTP_CLIENT);
            IOUtils.close(DEFAULT_POOLED_HTTP_CLIENT);
        }));
    }

    /**
     * 返回默认httpclient
     *
     * @return HttpComponent
     */
    public static HttpComponent startDefault() {
        // Each call returns a new wrapper, but all wrappers share DEFAULT_HTTP_CLIENT, so closing
        // one of them leaves the client open for the others.
        return new HttpComponent(DEFAULT_HTTP_CLIENT);
    }

    /**
     * 返回默认连接池httpclient
     *
     * @return HttpComponent
     */
    public static HttpComponent startPooledDefault() {
        // Shares DEFAULT_POOLED_HTTP_CLIENT, whose pool allows 200 connections in total and 20 per
        // route.
        return new HttpComponent(DEFAULT_POOLED_HTTP_CLIENT);
    }

    /**
     * 返回默认连接池httpClient ( 连接池配置已使用单例集中管理 )
     *
     * @return httpComponent
     */
    public static HttpComponent newPooledInstance() {
        return startPooledDefault();
    }

    /**
     * 返回使用自定义PoolingHttpClientConnectionManager的HttpComponent
     *
     * @param poolingHttpClientConnectionManager poolingHttpClientConnectionManager
     * @return httpComponent
     */
    public static HttpComponent newPooledInstance(PoolingHttpClientConnectionManager poolingHttpClientConnectionManager) {
        // A null manager is replaced by a newly built default pool (200/20), so this component
        // gets its own pool rather than the shared static one.
        if (poolingHttpClientConnectionManager == null) {
            poolingHttpClientConnectionManager = getDefaultPoolingHttpClientConnectionManager();
        }

        return newPooledInstance(getDefaultRequestConfig(), poolingHttpClientConnectionManager);
    }

    /**
     * 返回使用自定义PoolingHttpClientConnectionManager和RequestConfig的HttpComponent
     *
     * @param defaultRequestConfig               defaultRequestConfig
     * @param poolingHttpClientConnectionManager poolingHttpClientConnectionManager
     * @return httpComponent
     */
    public static HttpComponent newPooledInstance(RequestConfig defaultRequestConfig, PoolingHttpClientConnectionManager poolingHttpClientConnectionManager) {
        // Builds a new client on every call; a null argument falls back to the default config or a
        // new default pool. Closing the returned component closes this client.
        return new HttpComponent(
                HttpClients.custom().setDefaultRequestConfig(Optional.ofNullable(defaultRequestConfig).orElse(getDefaultRequestConfig()))
                        .setConnectionManager(Optional.ofNullable(poolingHttpClientConnectionManager).orElse(getDefaultPoolingHttpClientConnectionManager()))
                        .build());
    }


    /**
     * 返回默认httpClient ( 单个HttpClient配置已使用单例集中管理 )
     *
     * @return httpComponent
     */
    public static HttpComponent newInstance() {
        return startDefault();
    }

    /**
     * 返回使用自定义requestConfig的HttpComponent
     *
     * @param requestConfig requestConfig
     * @return httpComponent
     */
    public static HttpComponent newInstance(RequestConfig requestConfig) {
        // Builds a new, non-pooled client that this component owns; a null config gives 5000 ms
        // socket and 3000 ms connect timeouts.
        return new HttpComponent(HttpClients.custom().setDefaultRequestConfig(Optional.ofNullable(requestConfig).orElse(getDefaultRequestConfig())).build());
    }

    /**
     * 使用的httpclient
     */
    private CloseableHttpClient httpClient;

    /**
     * 无参构造方法
     */
    public HttpComponent() {

    }

    /**
     * 设置自定义httpclient
     *
     * @param httpClient httpClient
     */
    public HttpComponent(CloseableHttpClient httpClient) {
        // close() will close this client unless it is one of the two shared static clients.
        this.httpClient = httpClient;
    }

    /**
     * 根据请求, 得到httpResult结果
     *
     * @param request request
     * @return HttpResult<String>
     */
    public HttpResult<String> request(HttpRequest request) {
        // With String.class as the target type, readResponse hands the body to fastjson to be
        // parsed as a String.
        return request(request, String.class);
    }


    /**
     * 根据请求, 得到httpResult结果
     *
     * @param request  请求
     * @param rspClass 返回结果对应的实体
     * @return 根据泛型T, 返回结果
     */
    public <T> HttpResult<T> request(HttpRequest request, Class<T> rspClass) {
        // Reading getMethod() here means request must be non-null; a null method throws
        // NullPointerException from the switch, and any other value is sent as GET.
        switch (request.getMethod()) {
            case GET:
                return this.get(request, rspClass);
            case POST:
                return this.post(request, rspClass);
            case PUT:
                return this.put(request, rspClass);
            case DELETE:
                return this.delete(request, rspClass);
            default:
                return this.get(request, rspClass);
        }
    }

    /**
     * 根据请求, 得到httpResult结果
     *
     * @param request       请求
     * @param typeReference reference
     * @return 根据泛型T, 返回结果
     */
    public <T> HttpResult<T> request(HttpRequest request, TypeReference<T> typeReference) {
        // Same dispatch as the Class overload; a null typeReference is turned into JSONObject by
        // getType.
        switch (request.getMethod()) {
            case GET:
                return this.get(request, typeReference);
            case POST:
                return this.post(request, typeReference);
            case PUT:
                return this.put(request, typeReference);
            case DELETE:
                return this.delete(request, typeReference);
            default:
                return this.get(request, typeReference);
        }
    }

    /**
     * get 方法
     *
     * @param request  请求
     * @param rspClass 返回对象
     * @return result
     */
    private <T> HttpResult<T> get(HttpRequest request, Class<T> rspClass) {
        // GET sends no body, so params are URL-encoded with the request's encoding and appended as
        // the query string. The supplier defers building the HttpGet until httpSimpleOp has
        // checked its arguments.
        return httpSimpleOp(request, rspClass, () -> new HttpGet(addUrlParams(request.getUrl(), request.getParams(), request.getEncode())));
    }

    /**
     * get 方法
     *
     * @param request       请求
     * @param typeReference reference
     * @return 返回结果
     */
    private <T> HttpResult<T> get(HttpRequest request, TypeReference<T> typeReference) {
        return httpSimpleOp(request, getType(typeReference), () -> new HttpGet(addUrlParams(request.getUrl(), request.getParams(), request.getEncode())));
    }

    /**
     * delete 方法
     *
     * @param request  请求
     * @param rspClass 返回类对象
     * @return 结果
     */
    private <T> HttpResult<T> delete(HttpRequest request, Class<T> rspClass) {
        // DELETE is built like GET: params go into the query string, not a body.
        return httpSimpleOp(request, rspClass, () -> new HttpDelete(addUrlParams(request.getUrl(), request.getParams(), request.getEncode())));
    }

    /**
     * delete 方法
     *
     * @param request       请求
     * @param typeReference reference
     * @return 结果
     */
    private <T> HttpResult<T> delete(HttpRequest request, TypeReference<T> typeReference) {
        return httpSimpleOp(request, getType(typeReference), () -> new HttpDelete(addUrlParams(request.getUrl(), request.getParams(), request.getEncode())));
    }

    /**
     * post 方法
     *
     * @param request  请求
     * @param rspClass 返回结果
     * @return 结果
     * @throws HttpException 异常
     */
    private <T> HttpResult<T> post(HttpRequest request, Class<T> rspClass) throws HttpException {
        // The POST URL is used as given; params are not added to it because httpEntityOp sends
        // them in the body.
        return httpEntityOp(request, rspClass, () -> new HttpPost(request.getUrl()));
    }


    /**
     * post 方法
     *
     * @param request       请求
     * @param typeReference reference
     * @return 结果
     */
    private <T> HttpResult<T> post(HttpRequest request,  TypeReference<T> typeReference) {
        return httpEntityOp(request, getType(typeReference), () -> new HttpPost(request.getUrl()));
    }

    /**
     * put 方法
     *
     * @param request  请求
     * @param rspClass 返回结果
     * @return 结果
     */
    private <T> HttpResult<T> put(HttpRequest request, Class<T> rspClass) {
        // PUT shares the body logic of POST through httpEntityOp.
        return httpEntityOp(request, rspClass, () -> new HttpPut(request.getUrl()));
    }

    /**
     * put 方法
     *
     * @param request       请求
     * @param typeReference reference
     * @return 结果
     */
    private <T> HttpResult<T> put(HttpRequest request,  TypeReference<T> typeReference) {
        return httpEntityOp(request, getType(typeReference), () -> new HttpPut(request.getUrl()));
    }


    /**
     * post/put http操作封装
     *
     * @param request        请求
     * @param resultType     返回结果类型
     * @param httpOpSupplier httpOpSupplier
     * @return 根据泛型, 返回结果
     */
    private <T> HttpResult<T> httpEntityOp(HttpRequest request,
                                           Type resultType,
                                           Supplier<HttpEntityEnclosingRequestBase> httpOpSupplier) {
        // Argument checks run before the supplier is invoked, so the request-building lambdas
        // never see a null request.
        Assert.notNull(request);
        Assert.notNull(resultType);
        Assert.notNull(httpOpSupplier);

        HttpEntityEnclosingRequestBase httpOp = httpOpSupplier.get();
        Assert.notNull(httpOp);

        try {

            // Timeouts come from the request for this call and override the client's default
            // RequestConfig.
            RequestConfig requestConfig = getRequestConfig(request);
            httpOp.setConfig(requestConfig);

            // A fresh context per call keeps state such as cookies from carrying over between
            // requests that share one client.
            HttpContext httpContext = new BasicHttpContext();

            setHeader(request, httpOp, httpContext);

            // A non-blank postData wins and is sent as-is in the request encoding. Otherwise
            // params become a form body, and with neither the request has no entity. The
            // Content-Type header is still set by setHeader in every case.
            if (StringUtils.isNotBlank(request.getPostData())) {
                httpOp.setEntity(new StringEntity(request.getPostData(), request.getEncode()));
            } else {
                List<NameValuePair> postParams = map2Pair(request.getParams());
                if (postParams != null && !postParams.isEmpty()) {
                    httpOp.setEntity(new UrlEncodedFormEntity(postParams, request.getEncode()));
                }
            }

            // The response is closed in readResponse's finally block, not here.
            CloseableHttpResponse response = httpClient.execute(httpOp, httpContext);

            return readResponse(request, response, resultType);

        } catch (HttpException ex) {
            // HttpException, such as a parse failure from readResponse, is rethrown unchanged so
            // it is not wrapped twice. Every other exception, such as an IO error or a timeout, is
            // wrapped with its message.
            throw ex;
        } catch (Exception e) {
            throw new HttpException(e, "http request exception: " + e.getMessage());
        }
    }

    /**
     * get/delete http操作封装
     *
     * @param <T>         泛型, 最终返回的结果对象
     * @param request     请求
     * @param httpOpSupplier httpOpSupplier
     * @return 泛型T, 结果
     */
    private <T> HttpResult<T> httpSimpleOp(HttpRequest request,
                                           Type resultType,
                                           Supplier<HttpRequestBase> httpOpSupplier) {
        // Unlike httpEntityOp, config and header setup run outside the try, so an exception from
        // them propagates without being wrapped in HttpException.
        Assert.notNull(request);
        Assert.notNull(resultType);
        Assert.notNull(httpOpSupplier);

        HttpRequestBase httpOp = httpOpSupplier.get();
        Assert.notNull(httpOp);

        //设置超时参数
        RequestConfig requestConfig = getRequestConfig(request);
        HttpContext httpContext = new BasicHttpContext();
        setHeader(request, httpOp, httpContext);

        httpOp.setConfig(requestConfig);

        try {
            // The response is closed by readResponse on every path.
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
        // Components from startDefault, startPooledDefault and the no-argument newInstance or
        // newPooledInstance share one static client, which stays open until the JVM exits.
        if (this.httpClient != DEFAULT_HTTP_CLIENT && this.httpClient != DEFAULT_POOLED_HTTP_CLIENT) {
            // Closes a client that this component owns: one built by a factory or passed to the
            // constructor or setter.
            IOUtils.close(this.httpClient);
        }
    }


    /**
     * 处理get 单参数/多参数.
     *
     * @param url     无参数url
     * @param params  参数map
     * @param charset charset
     * @return url
     */
    public static String addUrlParams(String url, Map<String, String> params, String charset) {
        String paramsStr;

        try {
            paramsStr = getParamsString(params, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked HttpException instead of the
            // checked UnsupportedEncodingException.
            throw new HttpException("UnsupportedEncodingException, please check charset");
        }

        // Null or empty params yield a null string here, so the URL is returned unchanged.
        if (StringUtils.isNotBlank(paramsStr)) {
            if (StringUtils.contains(url, "?")) {
                url = url + "&" + paramsStr;
            } else {
                url = url + "?" + paramsStr;
            }
        }
        return url;
    }

    /**
     * get 参数转换 map to urlEncode串
     */
    public static String getParamsString(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        // A null charset falls back to UTF-8.
        charset = Optional.ofNullable(charset).orElse(DEFAULT_CHARSET);
        // Null and empty maps both return null, not an empty string.
        if (null == params) {
            return null;
        }
        if (params.isEmpty()) {
            return null;
        }
        StringBuilder result = new StringBuilder();

        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // The first entry is written without a separator and is skipped when its value is null.
        if (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            String key;
            String value;

            key = entry.getKey();
            value = entry.getValue();
            if (null != value) {
                result.append(key).append("=").append(URLEncoder.encode(value, charset));
            }
        }

        // Later entries need both key and value non-null, and "&" is added only once something has
        // been written. Example: {a: null, b: "1", c: "x&y"} gives "b=1&c=x%26y". Keys are written
        // without encoding.
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            String key;
            String value;

            key = entry.getKey();
            value = entry.getValue();
            if (null != key && null != value) {
                if (result.length() > 0) {
                    result.append("&");
                }
                result.append(key).append("=").append(URLEncoder.encode(value, charset));
            }
        }

        // If every entry was skipped this is "", which addUrlParams treats as blank.
        return result.toString();
    }


    /**
     * 将inMap转换为NameValuePair
     *
     * @param inMap inMap
     * @return {@link List <NameValuePair>}
     */
    public static List<NameValuePair> map2Pair(Map<String, String> inMap) {
        // Returns null, not an empty list, for a missing or empty map; httpEntityOp checks for
        // both.
        if (inMap == null || inMap.size() == 0) {
            return null;
        }

        Set<Map.Entry<String, String>> entrySet = inMap.entrySet();
        List<NameValuePair> qparams = new ArrayList<>();
        for (Map.Entry<String, String> entry : entrySet) {
            // String.valueOf turns a null value into the text "null" in the form body.
            qparams.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }

        return qparams;
    }

    /**
     * 根据返回的字符串, 判断是否遭遇异常页面, 内容是否匹配{@link JSON}内容
     *
     * @param content content
     */
    public static boolean isJsonResponse(String content) {
        // Only content whose trimmed text starts with "{" or "[" returns true. The DOCTYPE and
        // html checks and the final return all give false, so everything else is false, for
        // example plain text such as "ok".
        if (StringUtils.isBlank(content)) {
            return false;
        }

        String trimmedContent = content.trim();

        // 是一个标准JSON数据格式，判定为正常
        if (trimmedContent.startsWith("{") || trimmedContent.startsWith("[")) {
            return true;
        }

        // 返回的是异常页面，判定为不正常
        if (StringUtils.startsWithIgnoreCase(trimmedContent, "<!DOCTYPE")) {
            return false;
        }

        // 返回的是异常页面，判定为不正常
        if (StringUtils.containsIgnoreCase(trimmedContent, "<html")) {
            return false;
        }

        return false;
    }


    /**
     * 读取http响应并解析为指定类型
     *
     * @param response response
     */
    private static <T> HttpResult<T> readResponse(HttpRequest request,  CloseableHttpResponse response, Class<T> responseClass) throws Exception {
        // The cast to Type selects the overload below, which does the work.
        return readResponse(request, response, (Type) responseClass);
    }

    /**
     * 读取http响应并解析为指定类型
     *
     * @param type 目标类型, 为空时使用JSONObject
     */
    private static <T> HttpResult<T> readResponse(HttpRequest request,  CloseableHttpResponse response, Type type) throws Exception {
        try {
            // A null type falls back to JSONObject, so the body is parsed as a generic JSON
            // object.
            type = Optional.ofNullable(type).orElse(JSONObject.class);

            StatusLine line = response.getStatusLine();
            HttpResult<T> httpResult = new HttpResult<>();
            httpResult.setStatusCode(line.getStatusCode());
            setResponseHeader(httpResult, response);

            // Any status other than 200, including 201 or 204, marks the result failed and skips
            // reading the body; for example 404 gives the message "http-error-404". The status
            // code and headers are still filled in.
            if (line.getStatusCode() != 200) {
                Logs.error("_com_http_failure", LOGGER, ServiceId.create(HttpComponent.class, "readResponse"), "code={}:{}||url={}", HttpResult.ReturnCode.HTTP_ERROR_STATUS_NOT_OK, line.getStatusCode(), request.getUrl());
                Results.fail(httpResult, ResultCodes.ERROR, "http-error-" + line.getStatusCode());
                return httpResult;
            }

            // 读取http响应
            String rString = EntityUtils.toString(response.getEntity());
            // The log keeps at most the first 1000 characters of the body; the full body is still
            // parsed below.
            Logs.info("_com_http_success", LOGGER, ServiceId.create(HttpComponent.class, "readResponse"), "url={}||reponse={}", request.getUrl(), CommonUtils.shorten(rString, 1000));

            try {
                httpResult.setData(JSON.parseObject(rString, type));
                return httpResult;
            } catch (Exception ex) {
                // A parse failure becomes an HttpException carrying the target type name, the URL
                // and the full body; the callers rethrow it unchanged.
                throw new HttpException(ex, "[{}]parse response to target type[{}] exception, request[{}], response[{}]", HttpResult.ReturnCode.HTTP_ERROR_PARSE_RESPONSE, type.getTypeName(), request.getUrl(), rString);
            }
        } finally {
            // Runs on every path: after success, after a non-200 status and after a parse failure.
            IOUtils.close(response);
        }
    }

    /**
     * 配置header到httpOp
     *
     * @param request             request
     * @param httpMessage         httpMessage
     */
    private static void setHeader(HttpRequest request, HttpMessage httpMessage, HttpContext httpContext) {
        // A null request adds no headers at all, not even the trace or Content-Type defaults.
        if (request == null) {
            return;
        }

        //header信息添加到request中
        Optional.ofNullable(request.getHeaders()).filter(map -> !map.isEmpty()).ifPresent(map -> map.forEach(httpMessage::setHeader));

        //添加默认的traceId, spanId, contentType, cookie参数
        httpMessage.setHeader(LogMessage.HEADER_TRACEID, Traces.getTraceId());
        // setHeader replaces headers of the same name, so the trace id, span id and Content-Type
        // set here override any same-named entry from request.getHeaders(). Content-Type falls
        // back to application/json when the request's value is blank.
        httpMessage.setHeader(LogMessage.HEADER_SPANID, Traces.generateSubSpanId());
        httpMessage.setHeader(HttpRequest.HeaderEnum.ContentType.getHeaderName(), StringUtils.isNotBlank(request.getContentType()) ? request.getContentType() : DEFAULT_CONTENT_TYPE);

        BasicCookieStore cookieStore = new BasicCookieStore();
        // The cookie store only collects the request's cookies so they can be joined into one
        // Cookie header below.
        Optional.ofNullable(request.getCookies()).filter(map -> !map.isEmpty()).ifPresent(map -> map.forEach((key, value) -> {
            BasicClientCookie cookie = new BasicClientCookie(key, value);
            cookieStore.addCookie(cookie);
        }));

        // Cookies are joined as name=value pairs with ";" and no space; for example a=1 and b=2
        // give one header such as "a=1;b=2". No Cookie header is set when there are no cookies.
        if (CollectionUtils.isNotEmpty(cookieStore.getCookies())) {
            httpMessage.setHeader(HttpRequest.HeaderEnum.Cookie.getHeaderName(), cookieStore.getCookies().stream().map(cookie -> cookie.getName() + "=" + cookie.getValue()).collect(Collectors.joining(";")));
        }
    }

    /**
     * 设置响应header到result
     */
    private static void setResponseHeader(HttpResult result, HttpResponse httpResponse) {
        // Response headers are grouped by name, and repeated values are joined with ";"; for
        // example two Set-Cookie headers "a=1" and "b=2" become "a=1;b=2". A null response or one
        // with no headers leaves the result's headers untouched.
        Optional.ofNullable(httpResponse).filter(response -> response.getAllHeaders() != null && response.getAllHeaders().length > 0).ifPresent(response -> Stream.of(response.getAllHeaders()).collect(Collectors.groupingBy(Header::getName)).forEach((name, list) -> result.setHeader(name, list.stream().map(Header::getValue).collect(Collectors.joining(";")))));
    }

    /**
     * 获取到泛型实际类型
     *
     * @param typeReference reference
     * @return type
     */
    private <T> Type getType(TypeReference<T> typeReference) {
        // 如果为空, 则使用JSONObject类型
        return Optional.ofNullable(typeReference)
                .map(TypeReference::getType)
                .orElse(new TypeReference<JSONObject>() {}.getType());
    }

    /**
     * getRequestConfig
     *
     * @param request request
     */
    private static RequestConfig getRequestConfig(HttpRequest request) {
        // Built for each call from the request's own timeouts, with the same "easy" cookie spec as
        // the defaults.
        return RequestConfig.custom().
                setSocketTimeout(request.getSoTimeout())
                .setConnectTimeout(request.getConnectTimeout())
                .setCookieSpec("easy")
                .build();
    }


    /**
     * 获取默认的HttpClient配置
     */
    private static RequestConfig getDefaultRequestConfig() {
        // Defaults are 5000 ms socket and 3000 ms connect. They are used by the shared static
        // clients and wherever a factory receives a null config.
        return RequestConfig.custom().
                setSocketTimeout(DEFAULT_SO_TIMEOUT)
                .setConnectTimeout(DEFAULT_CONNECT_TIMEOUT)
                .setCookieSpec("easy")
                .build();
    }

    /**
     * 获取默认的连接池管理器
     */
    private static  PoolingHttpClientConnectionManager getDefaultPoolingHttpClientConnectionManager() {
        // 初始化连接池
        PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager();
        // Each call creates a new manager, so every caller of this method gets a separate pool
        // capped at 200 connections in total and 20 per route.
        poolingHttpClientConnectionManager.setMaxTotal(DEFAULT_MAX_TOTAL);
        poolingHttpClientConnectionManager
                .setDefaultMaxPerRoute(DEFAULT_MAX_PER_ROUTE);
        return poolingHttpClientConnectionManager;
    }


    // ===========
    // getter&setter
    // ===========

    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Needed after the no-argument constructor, which leaves httpClient null. Replacing the client
     * here does not close the previous one, and setting one of the shared static clients makes
     * close() leave it open.
     */
    public void setHttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }

}
