package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoria.eber.utils.JwtTokenUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

public class StubServerTest {
    private static final String PHONE = "\"phone\":\"9876543210\",\"country_phone_code\":\"+91\"";
    private final StubServer server = new StubServer();
    private String base;

    @Before
    public void start() {
        base = server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject call(String method, String json, String jwt) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "api/" + method))
                .header("Content-Type", "application/json").header("Authorization", jwt)
                .POST(HttpRequest.BodyPublishers.ofString("{" + json + "}")).build();
        return JsonParser.parseString(HttpClient.newHttpClient()
                .send(request, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    private JsonObject call(String method, String json) throws Exception {
        return call(method, json, JwtTokenUtil.createToken());
    }

    private JsonObject register() throws Exception {
        assertTrue(call("verifyPhoneNumber", PHONE).get("user_sms").getAsBoolean());
        call("verifyOtp", PHONE + ",\"type\":1,\"otp_sms\":\"" + server.otp("+91", "9876543210") + "\"");
        return call("register", PHONE + ",\"first_name\":\"Mira\",\"last_name\":\"Shah\",\"country\":\"India\","
                + "\"password\":\"secret1\",\"login_by\":\"manual\"");
    }

    private static String session(JsonObject user) {
        return "\"user_id\":\"" + user.get("user_id").getAsString() + "\",\"token\":\""
                + user.get("token").getAsString() + "\"";
    }

    @Test
    public void registeredPhoneLogsInWithPassword() throws Exception {
        assertTrue(register().get("success").getAsBoolean());
        assertEquals("102", call("verifyPhoneNumber", PHONE).get("message").getAsString());
        JsonObject login = call("login", "\"email\":\"9876543210\",\"country_phone_code\":\"+91\",\"password\":\"secret1\"");
        assertTrue(call("getCardsAndWallet", session(login)).get("success").getAsBoolean());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register();
        JsonObject login = call("login", "\"email\":\"9876543210\",\"country_phone_code\":\"+91\",\"password\":\"secret2\"");
        assertEquals(454, login.get("error_code").getAsInt());
    }

    @Test
    public void unknownSessionTokenIsRefused() throws Exception {
        JsonObject user = register();
        JsonObject answer = call("getCardsAndWallet", "\"user_id\":\"" + user.get("user_id").getAsString()
                + "\",\"token\":\"unknown\"");
        assertEquals(451, answer.get("error_code").getAsInt());
    }

    @Test
    public void unsignedRequestTokenIsRefused() throws Exception {
        assertEquals(452, call("verifyPhoneNumber", PHONE, "not.a.token").get("error_code").getAsInt());
    }

    @Test
    public void roomMemberHearsTripStatusChange() throws Exception {
        JsonObject user = register();
        String type = call("getVehicleTypes", session(user) + ",\"city_id\":\"city1\"")
                .getAsJsonArray("citytypes").get(0).getAsJsonObject().get("_id").getAsString();
        String tripId = call("createTrip", session(user) + ",\"service_type_id\":\"" + type + "\","
                + "\"latitude\":23.03,\"longitude\":72.58,\"source_address\":\"Home\",\"payment_mode\":1")
                .getAsJsonObject("trip").get("_id").getAsString();
        IO.Options options = new IO.Options();
        options.reconnection = false;
        Socket socket = IO.socket(base, options);
        CompletableFuture<Object> joined = new CompletableFuture<>();
        CompletableFuture<JSONObject> event = new CompletableFuture<>();
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("room", new Object[]{user.get("user_id").getAsString()},
                ack -> joined.complete(null)));
        socket.on("'" + tripId + "'", args -> event.complete((JSONObject) args[0]));
        socket.connect();
        try {
            joined.get(10, TimeUnit.SECONDS);
            assertEquals(2, server.advanceTrip(tripId));
            JSONObject update = event.get(10, TimeUnit.SECONDS);
            assertTrue(update.getBoolean("is_trip_updated"));
            assertEquals(2, update.getInt("is_provider_status"));
        } finally {
            socket.close();
        }
    }
}
