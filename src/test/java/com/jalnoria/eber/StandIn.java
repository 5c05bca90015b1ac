/*
 * Test helpers that run a StubServer as the app's backend, call its api endpoints the same way the
 * app does, and launch the app from its splash screen. start must come first: it returns the base
 * URL that call and account need, and it publishes that URL in the "server.url" system property.
 * stop shuts the server down and clears the property, so one test's address does not carry into
 * the next. account makes three calls in a fixed order: verifyPhoneNumber, then verifyOtp with the
 * code the server issued, then register.
 */
package com.jalnoria.eber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoria.eber.utils.JwtTokenUtil;

import org.robolectric.Robolectric;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import stubserver.StubServer;

/** The server stand-in as the app's server, called directly as the app calls it; the app's launch. */
final class StandIn {
    private StandIn() {
    }

    static String start(StubServer server) {
        String base = server.start(0);
        System.setProperty("server.url", base);
        return base;
    }

    static void stop(StubServer server) {
        server.stop();
        System.clearProperty("server.url");
    }

    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // A new JWT is made for every request and set as the Authorization header just before
        // build, so callers pass a builder that has no Authorization header yet.
        return HttpClient.newHttpClient().send(request.header("Authorization", JwtTokenUtil.createToken()).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    static JsonObject call(String base, String method, String json) throws Exception {
        // The json argument is a list of members without braces, which this wraps in {}. For
        // example, call(base, "verifyOtp", "\"otp_sms\":\"1\"") posts {"otp_sms":"1"} to base +
        // "api/verifyOtp". Any reply that is not a JSON object throws.
        return JsonParser.parseString(send(HttpRequest.newBuilder(URI.create(base + "api/" + method))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{" + json + "}"))).body()).getAsJsonObject();
    }

    /** An account made on the server directly, with password "secret1". */
    static JsonObject account(StubServer server, String base, String phone) throws Exception {
        String number = "\"phone\":\"" + phone + "\",\"country_phone_code\":\"+91\"";
        call(base, "verifyPhoneNumber", number);
        // The code is read back from the server for the same country code and number that
        // verifyPhoneNumber used just above, so the two calls must match.
        call(base, "verifyOtp", number + ",\"otp_sms\":\"" + server.otp("+91", phone) + "\"");
        return call(base, "register", number + ",\"first_name\":\"Mira\",\"last_name\":\"Shah\","
                + "\"country\":\"India\",\"password\":\"secret1\",\"login_by\":\"manual\"");
    }

    /** The launcher, with the network coming up as it does on a device. */
    static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ConnectivityManager manager = splash.getSystemService(ConnectivityManager.class);
        // Each network callback registered during setup is told by hand that the active network is
        // available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        return splash;
    }
}
