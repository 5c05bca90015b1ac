/*
 * Tests ApiService through Retrofit against a JDK HttpServer on a free loopback port. For each
 * request, the handler records the path, the Authorization header and the body. It answers success
 * only for paths ending in logout and error_code 435 for every other path, with HTTP status 500
 * for deleteCard and 200 otherwise. The server URL goes into "server.url" before
 * ServerConfig.initialize, and the property is cleared afterward.
 */
package com.jalnoria.eber.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.utils.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private HttpServer server;
    private String path;
    private String authorization;
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back below to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Keeps only the most recent request, which is enough because each test runs its calls one
        // after another with execute().
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = path.endsWith("logout") ? "{\"success\":true}"
                    : "{\"success\":false,\"message\":\"\",\"error_code\":435}";
            int status = path.endsWith("deleteCard") ? 500 : 200;
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Runs after the property is set, so the Retrofit client built below points at this
        // server.
        ServerConfig.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("server.url");
    }

    @Test
    public void jsonCallReachesItsPathWithTokenAndFields() throws Exception {
        JSONObject json = new JSONObject();
        json.put("phone", "5550100");
        json.put("country_phone_code", "+91");
        ApiHelper.getRetrofit().create(ApiService.class)
                .verifyPhoneNumber("jwt", ApiHelper.toJsonBody(json)).execute();
        assertEquals("/api/verifyPhoneNumber", path);
        assertEquals("jwt", authorization);
        JSONObject sent = new JSONObject(body);
        assertEquals("5550100", sent.getString("phone"));
        assertEquals("+91", sent.getString("country_phone_code"));
    }

    @Test
    public void validReplyCarriesSuccessOrErrorCodeAndServerErrorIsInvalid() throws Exception {
        ApiService service = ApiHelper.getRetrofit().create(ApiService.class);
        ParseContent parseContent = ParseContent.getInstance();
        Response<IsSuccessResponse> ok = service.logout(ApiHelper.toJsonBody(new JSONObject())).execute();
        // A 200 reply with a body counts as valid whether success is true or false; only the HTTP
        // 500 from deleteCard counts as invalid.
        assertTrue(parseContent.isResponseValid(ok));
        assertTrue(ok.body().isSuccess());
        Response<VerificationResponse> refused = service.verification("jwt",
                ApiHelper.toJsonBody(new JSONObject())).execute();
        assertTrue(parseContent.isResponseValid(refused));
        assertFalse(refused.body().isSuccess());
        assertEquals(435, refused.body().getErrorCode());
        assertFalse(parseContent.isResponseValid(
                service.deleteCard(ApiHelper.toJsonBody(new JSONObject())).execute()));
    }
}
