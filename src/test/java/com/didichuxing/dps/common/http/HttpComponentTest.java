package com.didichuxing.dps.common.http;

import com.alibaba.fastjson.JSONObject;
import com.didichuxing.dps.common.exception.HttpException;
import com.didichuxing.dps.common.http.request.HttpRequest;
import com.didichuxing.dps.common.http.result.HttpResult;

import java.net.ServerSocket;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.HttpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Requests to the HTTP stand-in, which answers /feige/sendMail and has nothing for other paths.
 */
public class HttpComponentTest {

    private static HttpStandIn standIn;
    private static String      standInUrl;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = HttpStandIn.start(0, Paths.get("stubs/http"));
        standInUrl = standIn.url();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void testAnswerAndErrorStatus() {
        HttpResult<JSONObject> answered = HttpComponent.startDefault()
                .request(HttpRequest.newPost(standInUrl + "/feige/sendMail", "{\"title\":\"t\"}"), JSONObject.class);
        assertTrue(answered.isSuccess());
        assertEquals(200, answered.getStatusCode());
        assertEquals(0, answered.getData().getIntValue("code"));
        assertEquals("application/json;charset=UTF-8", answered.getHeaders().get("Content-type"));

        HttpResult<JSONObject> missing = HttpComponent.startDefault()
                .request(HttpRequest.newGet(standInUrl + "/nothing/here"), JSONObject.class);
        assertFalse(missing.isSuccess());
        assertEquals(404, missing.getStatusCode());
        assertFalse(missing.isDataPresent());
        assertEquals("http-error-404", missing.getMessage());
    }

    /**
     * Closing a default component, as the class's usage example does, leaves the shared client to the next one.
     */
    @Test
    public void testCloseDefault() {
        try (HttpComponent httpComponent = HttpComponent.startDefault()) {
            assertTrue(httpComponent.request(HttpRequest.newPost(standInUrl + "/feige/sendMail", "{}")).isSuccess());
        }
        // A fresh default component after the close must still succeed, which shows that closing
        // did not break the client shared by default components.
        assertTrue(HttpComponent.startDefault().request(HttpRequest.newPost(standInUrl + "/feige/sendMail", "{}"))
                .isSuccess());
    }

    @Test(expected = HttpException.class)
    public void testConnectionFailure() throws Exception {
        int port;
        // Binding port 0 and closing the socket immediately yields a local port with nothing
        // listening, so the GET cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpComponent.startDefault().request(HttpRequest.newGet("http://127.0.0.1:" + port + "/"), JSONObject.class);
    }
}
