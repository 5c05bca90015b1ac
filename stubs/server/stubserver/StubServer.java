/*
 * Serves, on one local port, the app's POST api/<name> calls, a dispatch/advanceTrip hook for
 * tests, a card-entry HTML page, uploaded pictures and JSON answers shaped like Google's
 * directions and distance-matrix services, while socket.io clients join rooms named by user id
 * through a "room" event. A Netty handler placed ahead of socket.io's authorize handler sends each
 * request whose path does not start with /socket.io to reply, which reads query, JSON or multipart
 * fields into a Req and runs the matching Call under the server's lock. Each Call reads and
 * changes accounts, trips and providers held in maps, and a Fail it throws becomes a success:false
 * answer carrying its error_code. Trip changes are pushed as socket events to the rooms of the
 * rider and split users. Build the server, call start before any request, and call stop to free
 * the port.
 */
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.scheduler.CancelableScheduler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

/**
 * Stands for the taxi service's server, which can't be had here: the app's calls (POST
 * api/&lt;ApiService method&gt;), the Google directions and distance-matrix web services, and the
 * socket.io events, all on one local port, answered from state held in memory. Driver dispatch
 * (advanceTrip) and card billing (unpaid unless a test calls setBillingPaid) are plain stand-ins
 * for other machines' work. Start: main(port), 0 = a free port; it prints the base URL.
 */
public class StubServer {
    static final String SECRET = "YOUR_JWT_SECRET";
    static final int[] STATUSES = {1, 2, 4, 6, 9};
    /**
     * Google's directions and distance-matrix services time a route by its roads and traffic; here
     * duration turns straight-line meters into seconds at this one fixed speed, so 15 km gives
     * 15000 / 8.33 m/s = 1800 s, "30 mins".
     */
    static final double KMH = 30;
    static final int E_ADD_CARD = 435, E_SESSION = 451, E_REQUEST_TOKEN = 452, E_MISSING = 453,
            E_PASSWORD = 454, E_NOT_REGISTERED = 455, E_REGISTERED = 456, E_OTP = 457,
            E_NOT_FOUND = 458, E_REFERRAL = 459, E_TRIP_RUNNING = 460, E_NO_DRIVER = 461,
            E_PROMO = 462, E_TRIP_STATE = 463, E_PENDING_PAYMENT = 464, E_DECLINED = 466,
            E_SPLIT = 468, E_REDEEM = 469, E_CONTACTS = 471, E_WALLET = 627;
    static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    interface Call {
        JsonObject answer(Req r);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("error_code " + code);
            this.code = code;
        }
    }

    static class Req {
        final JsonObject b;
        final String jwt;
        final Map<String, byte[]> files;

        Req(JsonObject b, String jwt, Map<String, byte[]> files) {
            this.b = b;
            this.jwt = jwt;
            this.files = files;
        }

        String s(String k) {
            return str(b, k);
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) throw new Fail(E_MISSING);
            return v;
        }

        double num(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw new Fail(E_MISSING);
            }
        }

        int i(String k, int otherwise) {
            return s(k) == null || s(k).isEmpty() ? otherwise : (int) num(k);
        }
    }

    static class Account {
        final JsonObject user;
        String password;
        final JsonArray documents;
        final List<JsonObject> cards = new ArrayList<>(), contacts = new ArrayList<>(),
                wallet = new ArrayList<>(), redeem = new ArrayList<>(), notes = new ArrayList<>();
        final Set<String> favourites = new LinkedHashSet<>();

        Account(JsonObject user, String password, JsonArray documents) {
            this.user = user;
            this.password = password;
            this.documents = documents;
        }

        String id() {
            return str(user, "_id");
        }
    }

    /** Admin settings sent to the app; tests may change them. */
    public final JsonObject settings = obj("android_user_app_version_code", "3.8.4",
            "android_user_app_force_update", false, "sms_verification_on", true,
            "phone_verification_required", true, "referral_required", true, "email_required", false,
            "login_with_otp", true, "phone_number_min_length", 8, "phone_number_max_length", 12,
            "max_split_payment_users", 3, "show_split_payment", true, "path_draw", true,
            "payment_card_available", 1, "payment_cash_available", 1, "wallet_payment_status", 0,
            "google_api_key", "local-maps-key", "google_server_key", "local-maps-key", "stripe_key", "",
            "admin_email", "admin@taxiservice.example", "call_number", "+91 555 010 0000",
            "terms_url", "https://taxiservice.example/terms-condition.php",
            "privacy_policy_url", "https://taxiservice.example/privacy-policy.php",
            "referral_bonus", 5, "user_redeem_point_value", "1",
            "user_minimum_point_require_for_withdrawal", 10);
    /** Documents each new account must upload; tests may clear it. */
    public final JsonArray documentTypes = arr(obj("_id", "d1", "name", "ID proof", "option", 1,
            "document_picture", "", "is_expired_date", true, "expired_date", "",
            "is_unique_code", true, "unique_code", "", "is_uploaded", 0));

    final JsonArray countries = arr(
            obj("_id", "c1", "country_name", "India", "country_phone_code", "+91", "country_code", "IN",
                    "currency_code", "INR", "currency_sign", "₹", "phone_number_length", 10,
                    "phone_number_min_length", 10),
            obj("_id", "c2", "country_name", "United States", "country_phone_code", "+1",
                    "country_code", "US", "currency_code", "USD", "currency_sign", "$",
                    "phone_number_length", 10, "phone_number_min_length", 10));
    public final JsonArray cities = arr(
            obj("_id", "city1", "countryid", "c1", "countryname", "India", "cityname", "Ahmedabad",
                    "full_cityname", "Ahmedabad, Gujarat, India", "cityLatLong", arr(23.0225, 72.5714),
                    "is_promo_apply_for_card", 1, "is_promo_apply_for_cash", 1, "is_tip", true),
            obj("_id", "city2", "countryid", "c1", "countryname", "India", "cityname", "Mumbai",
                    "full_cityname", "Mumbai, Maharashtra, India", "cityLatLong", arr(19.076, 72.8777),
                    "is_promo_apply_for_card", 1, "is_promo_apply_for_cash", 0, "is_tip", true));
    final JsonArray cityTypes = new JsonArray();
    final JsonArray promos = new JsonArray();
    final JsonArray reasons = arr("Driver is late", "Changed my plans", "Booked by mistake");
    final Map<String, JsonObject> providers = new LinkedHashMap<>(), trips = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>(), cardSessions = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    final Map<String, Call> api = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    boolean billingPaid, verbose;
    long seq;
    int tripNumber, userNumber;
    SocketIOServer io;
    String baseUrl;

    public StubServer() {
        String[] names = {"Mini", "Sedan"};
        for (JsonElement c : cities) {
            JsonObject city = c.getAsJsonObject();
            for (int n = 0; n < 2; n++) {
                String type = id();
                cityTypes.add(obj("_id", type, "cityid", str(city, "_id"), "countryid", str(city, "countryid"),
                        "type_details", obj("typename", names[n], "type_image_url", ""),
                        "base_price", 40 + 20 * n, "base_price_distance", 1, "price_per_unit_distance", 10 + 4 * n,
                        "price_per_unit_time", 1, "min_fare", 50 + 20 * n, "max_space", 3 + n, "tax", 5,
                        "cancellation_fee", 20, "vehicle_price_type", 0, "currency", "₹", "currencycode", "INR"));
                double[] at = ll(city, "cityLatLong");
                providers.put(id(), obj("first_name", new String[]{"Ravi", "Asha"}[n], "last_name", str(city, "cityname"),
                        "email", "driver" + seq + "@taxiservice.example", "phone", "90000000" + seq % 100,
                        "country_phone_code", "+91", "picture", "", "car_brand", "Maruti", "car_model", names[n], "car_number",
                        "GJ-01-" + (1000 + seq), "car_color", "White", "rate", 4.5, "rate_count", 2,
                        "service_type", type, "city_id", str(city, "_id"), "trip_id", "",
                        "provider_location", arr(at[0] + 0.005 * (n + 1), at[1] + 0.005)));
            }
            promos.add(obj("_id", id(), "promocode", "SAVE10", "code_type", 1, "code_value", 10,
                    "code_uses", 100, "cityid", arr(str(city, "_id")), "countryid", str(city, "countryid"),
                    "description", "10% off", "state", 1, "completed_trips_type", 0, "completed_trips_value", 0,
                    "start_date", now(), "code_expiry", ISO.format(Instant.now().plusSeconds(365 * 86400L)),
                    "created_at", now(), "updated_at", now(), "user_used_promo", 0, "__v", 0));
        }
        providers.forEach((id, p) -> p.addProperty("_id", id));
        routes();
    }

    public static void main(String[] args) {
        StubServer server = new StubServer();
        server.verbose = true;
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts HTTP and socket.io on the port (0 = a free one) and returns the base URL. */
    public synchronized String start(int port) {
        Configuration c = new Configuration();
        c.setHostname("localhost");
        c.setPort(port);
        c.setMaxHttpContentLength(20 << 20);
        io = new SocketIOServer(c);
        // The default pipeline is replaced below; its unused timer is shut down.
        ((CancelableScheduler) field(field(io, SocketIOServer.class, "pipelineFactory"),
                SocketIOChannelInitializer.class, "scheduler")).shutdown();
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(AUTHORIZE_HANDLER, "stubServer", new ChannelInboundHandlerAdapter() {
                    @Override
                    public void channelRead(ChannelHandlerContext ctx, Object msg) {
                        if (msg instanceof FullHttpRequest
                                && !((FullHttpRequest) msg).uri().startsWith("/socket.io")) {
                            try {
                                reply(ctx, (FullHttpRequest) msg);
                            } finally {
                                ((FullHttpRequest) msg).release();
                            }
                        } else {
                            ctx.fireChannelRead(msg);
                        }
                    }
                });
            }
        });
        io.addEventListener("room", String.class, (client, room, ack) -> client.joinRoom(room));
        ChannelFuture bound = (ChannelFuture) io.startAsync().syncUninterruptibly();
        baseUrl = "http://localhost:" + ((InetSocketAddress) bound.channel().localAddress()).getPort() + "/";
        settings.addProperty("tracking_base_url", baseUrl);
        return baseUrl;
    }

    public void stop() {
        for (String group : new String[]{"bossGroup", "workerGroup"}) {
            ((EventLoopGroup) field(io, SocketIOServer.class, group)).shutdownGracefully(0, 5, TimeUnit.SECONDS);
        }
        io.stop();
    }

    static Object field(Object o, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test-only billing switch: card charges answer unpaid until this is set true. */
    public synchronized void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    /** The last OTP "sent by SMS" to a phone, as a test reads it. */
    public synchronized String otp(String countryPhoneCode, String phone) {
        return otps.get(countryPhoneCode + phone);
    }

    /**
     * Dispatch stand-in: moves a trip to its next status (a waiting scheduled trip gets a driver,
     * then 1 accepted, 2 coming, 4 arrived, 6 started, 9 completed) and returns it.
     */
    public synchronized int advanceTrip(String tripId) {
        JsonObject t = trips.get(tripId);
        if (t == null) throw new Fail(E_NOT_FOUND);
        int s = i(t, "is_provider_status");
        if (i(t, "is_trip_cancelled") == 1 || s == 9) throw new Fail(E_TRIP_STATE);
        if (s == 0) {
            accept(t, freeProvider(str(t, "service_type_id"), ll(t, "source_location")));
            return 1;
        }
        int next = STATUSES[indexOf(s) + 1];
        t.addProperty("is_provider_status", next);
        JsonObject p = providers.get(str(t, "provider_id"));
        if (next == 4 || next == 6) p.add("provider_location", t.get("source_location"));
        if (next == 6) t.add("start_trip_to_end_trip_locations", arr(t.get("source_location")));
        if (next == 9) complete(t, p);
        tripChanged(t);
        return next;
    }

    static int indexOf(int status) {
        for (int n = 0; n < STATUSES.length; n++) if (STATUSES[n] == status) return n;
        return -1;
    }

    // ---------------------------------------------------------------- the app's calls

    void routes() {
        Call settingsCall = r -> {
            JsonObject o = ok("admin_settings", settings.deepCopy());
            Account a = accounts.get(String.valueOf(r.s("user_id")));
            if (a != null && Objects.equals(r.s("token"), str(a.user, "token"))) {
                JsonObject request = splitRequestFor(a);
                if (request != null) o.add("split_payment_request", request);
            }
            return o;
        };
        api.put("getAppSettings", settingsCall);
        api.put("getSettingsDetails", settingsCall);
        api.put("updateDeviceToken", r -> {
            session(r).user.addProperty("device_token", r.need("device_token"));
            return ok("message", "106");
        });
        api.put("getCountries", r -> ok("country_list", countries));

        // phone lookup, OTPs, login, register, password
        api.put("verifyPhoneNumber", r -> {
            jwt(r);
            if (find(r.need("phone"), r.need("country_phone_code")) != null) return ok("message", "102");
            boolean sms = settings.get("sms_verification_on").getAsBoolean();
            if (sms) sendOtp(r);
            return ok("user_sms", sms);
        });
        Call registeredOtp = r -> {
            jwt(r);
            if (find(r.need("phone"), r.need("country_phone_code")) == null) throw new Fail(E_NOT_REGISTERED);
            sendOtp(r);
            return ok("message", "101");
        };
        api.put("verification", registeredOtp);
        api.put("sendForgotPasswordSms", registeredOtp);
        Call newPhoneOtp = r -> {
            jwt(r);
            if (find(r.need("phone"), r.need("country_phone_code")) != null) return ok("message", "102");
            sendOtp(r);
            return ok("message", "101");
        };
        api.put("sendPhoneVerification", newPhoneOtp);
        api.put("sendOtp", r -> {
            JsonObject o = newPhoneOtp.answer(r);
            if ("102".equals(str(o, "message"))) throw new Fail(E_REGISTERED);
            return o;
        });
        api.put("verifyOtp", r -> {
            jwt(r);
            checkOtp(r.need("country_phone_code") + r.need("phone"), r.need("otp_sms"));
            verified.add(r.s("country_phone_code") + r.s("phone"));
            return ok();
        });
        api.put("login", r -> {
            jwt(r);
            Account a = find(r.need("email"), r.s("country_phone_code"));
            if (a == null) throw new Fail(E_NOT_REGISTERED);
            String loginBy = r.s("login_by") == null ? "manual" : r.s("login_by");
            if (r.s("otp_sms") != null) {
                checkOtp(str(a.user, "country_phone_code") + str(a.user, "phone"), r.s("otp_sms"));
            } else if (!"manual".equals(loginBy)) {
                if (!r.need("social_unique_id").equals(str(a.user, "social_unique_id"))) throw new Fail(E_PASSWORD);
            } else if (!r.need("password").equals(a.password)) {
                throw new Fail(E_PASSWORD);
            }
            a.user.addProperty("token", token());
            for (String k : new String[]{"device_token", "device_type", "app_version"}) {
                if (r.s(k) != null) a.user.addProperty(k, r.s(k));
            }
            return userData(a, "");
        });
        api.put("register", r -> {
            jwt(r);
            String phone = r.need("phone"), code = r.need("country_phone_code"), email = r.s("email");
            String loginBy = r.s("login_by") == null ? "manual" : r.s("login_by");
            String password = "manual".equals(loginBy) ? r.need("password") : "";
            String social = "manual".equals(loginBy) ? "" : r.need("social_unique_id");
            if (find(phone, code) != null || email != null && !email.isEmpty() && find(email, null) != null) {
                throw new Fail(E_REGISTERED);
            }
            if (settings.get("sms_verification_on").getAsBoolean() && !verified.remove(code + phone)) {
                throw new Fail(E_OTP);
            }
            JsonObject country = null;
            for (JsonElement c : countries) {
                JsonObject x = c.getAsJsonObject();
                if (x.get("country_name").getAsString().equals(r.s("country"))
                        || country == null && code.equals(str(x, "country_phone_code"))) country = x;
            }
            if (country == null) throw new Fail(E_MISSING);
            boolean docs = false;
            for (JsonElement d : documentTypes) docs |= i(d.getAsJsonObject(), "option") == 1;
            JsonObject u = obj("_id", id(), "unique_id", ++userNumber, "first_name", r.need("first_name"),
                    "last_name", r.need("last_name"), "email", email == null ? "" : email, "phone", phone,
                    "country_phone_code", code, "country", str(country, "country_name"), "picture", "",
                    "login_by", loginBy, "social_unique_id", social, "device_token", r.s("device_token"),
                    "device_type", r.s("device_type"), "app_version", r.s("app_version"),
                    "device_timezone", r.s("device_timezone"), "referral_code", token().substring(0, 6).toUpperCase(),
                    "is_referral", 0, "total_referral_credit", 0, "is_document_uploaded", docs ? 0 : 1,
                    "wallet", 0, "wallet_currency_code", str(country, "currency_code"), "is_use_wallet", 0,
                    "total_redeem_point", 0, "city", "", "user_type", 1, "token", token(), "created_at", now());
            Account a = new Account(u, password, documentTypes.deepCopy());
            accounts.put(a.id(), a);
            picture(r, a.user);
            return userData(a, "");
        });
        api.put("forgotPassword", r -> {
            jwt(r);
            if (find(r.need("email"), null) == null) throw new Fail(E_NOT_REGISTERED);
            return ok("message", "108");
        });
        api.put("resetPassword", r -> {
            jwt(r);
            String key = r.need("country_phone_code") + r.need("phone");
            Account a = find(r.s("phone"), r.s("country_phone_code"));
            if (a == null) throw new Fail(E_NOT_REGISTERED);
            String password = r.need("password");
            if (!verified.remove(key)) throw new Fail(E_OTP);
            a.password = password;
            a.user.addProperty("token", "");
            return ok("message", "104");
        });
        api.put("generateFirebaseToken", r -> {
            session(r);
            return ok("firebase_token", token());
        });
        api.put("logout", r -> {
            session(r).user.addProperty("token", "");
            return ok("message", "105");
        });

        // onboarding, profile
        api.put("applyReferralCode", r -> {
            Account a = session(r);
            if (r.i("is_skip", 0) != 1) {
                Account by = null;
                for (Account x : accounts.values()) {
                    if (x != a && str(x.user, "referral_code").equalsIgnoreCase(r.need("referral_code"))) by = x;
                }
                if (by == null) throw new Fail(E_REFERRAL);
                double bonus = num(settings, "referral_bonus");
                by.user.addProperty("total_referral_credit", num(by.user, "total_referral_credit") + bonus);
                walletEntry(by, 3, 1, bonus, "Referral by " + str(a.user, "first_name"));
            }
            a.user.addProperty("is_referral", 1);
            return ok("message", "106", "is_referral", 1);
        });
        api.put("getReferralCredit", r -> ok("total_referral_credit", num(session(r).user, "total_referral_credit")));
        api.put("getDocuments", r -> ok("documents", session(r).documents));
        api.put("uploadDocument", r -> {
            Account a = session(r);
            JsonObject d = byId(a.documents, r.need("document_id"));
            if (r.s("expired_date") != null) d.addProperty("expired_date", r.s("expired_date"));
            if (d.get("is_unique_code").getAsBoolean()) d.addProperty("unique_code", r.need("unique_code"));
            if (d.get("is_expired_date").getAsBoolean() && str(d, "expired_date").isEmpty()
                    || !picture(r, d) && str(d, "document_picture").isEmpty()) {
                throw new Fail(E_MISSING);
            }
            d.addProperty("is_uploaded", 1);
            int all = 1;
            for (JsonElement e : a.documents) {
                if (i(e.getAsJsonObject(), "option") == 1 && i(e.getAsJsonObject(), "is_uploaded") == 0) all = 0;
            }
            a.user.addProperty("is_document_uploaded", all);
            JsonObject o = ok("is_document_uploaded", all);
            d.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
        api.put("getBusinessCityList", r -> {
            jwt(r);
            return ok("city_list", cities);
        });
        api.put("updateProfile", r -> {
            Account a = session(r);
            if ("manual".equals(str(a.user, "login_by")) && !Objects.equals(r.s("old_password"), a.password)) {
                throw new Fail(E_PASSWORD);
            }
            String phone = r.need("phone"), code = r.need("country_phone_code"), email = r.s("email");
            Account other = find(phone, code);
            if (other != null && other != a
                    || email != null && !email.isEmpty() && (other = find(email, null)) != null && other != a) {
                throw new Fail(E_REGISTERED);
            }
            String newPassword = r.s("new_password");
            if (newPassword != null && !newPassword.isEmpty()) {
                if (newPassword.length() < 6) throw new Fail(E_MISSING);
                a.password = newPassword;
            }
            a.user.addProperty("first_name", r.need("first_name"));
            a.user.addProperty("last_name", r.need("last_name"));
            a.user.addProperty("phone", phone);
            a.user.addProperty("country_phone_code", code);
            if (email != null) a.user.addProperty("email", email);
            if (r.s("city") != null) a.user.addProperty("city", r.s("city"));
            picture(r, a.user);
            return userData(a, "106");
        });
        api.put("deleteAccount", r -> {
            Account a = session(r);
            if ("manual".equals(str(a.user, "login_by")) && !Objects.equals(r.s("password"), a.password)) {
                throw new Fail(E_PASSWORD);
            }
            accounts.remove(a.id());
            return ok("message", "107");
        });

        // cards, wallet, redeem points
        api.put("getCardsAndWallet", r -> {
            Account a = session(r);
            return ok("card", a.cards, "payment_gateway", gateways(), "payment_gateway_type", 11,
                    "wallet", num(a.user, "wallet"), "wallet_currency_code", str(a.user, "wallet_currency_code"),
                    "is_use_wallet", i(a.user, "is_use_wallet"));
        });
        api.put("updateWalletUsage", r -> {
            session(r).user.addProperty("is_use_wallet", r.i("is_use_wallet", -1) == 1 ? 1 : 0);
            return ok("message", "106");
        });
        api.put("setDefaultCard", r -> {
            Account a = session(r);
            JsonObject card = byId(a.cards, r.need("card_id"));
            for (JsonObject c : a.cards) c.addProperty("is_default", c == card ? 1 : 0);
            return ok("message", "106");
        });
        api.put("deleteCard", r -> {
            Account a = session(r);
            JsonObject card = byId(a.cards, r.need("card_id"));
            for (JsonObject t : trips.values()) {
                JsonObject share = shareOf(t, a);
                if (share != null && i(share, "payment_status") == 2) throw new Fail(E_PENDING_PAYMENT);
            }
            a.cards.remove(card);
            return ok("message", "107");
        });
        api.put("initPayStack", r -> {
            Account a = session(r);
            String reference = token();
            cardSessions.put(reference, a.id());
            return ok("authorization_url", baseUrl + "payments/add_card?reference=" + reference,
                    "reference", reference, "payment_gateway_type", 11);
        });
        api.put("getCards", r -> ok("client_secret", "seti_" + token() + "_secret_" + token()));
        api.put("addCard", r -> {
            Account a = session(r);
            String method = r.need("payment_method");
            addCard(a, r.s("last_four") != null ? r.s("last_four") : method.substring(Math.max(0, method.length() - 4)),
                    "card", method);
            return ok("message", "106");
        });
        api.put("submitPayment", r -> {
            Account a = session(r);
            double amount = r.num("amount");
            if (amount <= 0) throw new Fail(E_MISSING);
            if (a.cards.isEmpty()) throw new Fail(E_ADD_CARD);
            if (!billingPaid) return fail(E_DECLINED);
            walletEntry(a, 2, 1, amount, "Added by card");
            emit(a.id(), "'paytabs_" + a.id() + "'", obj("payment_status", true, "action", 2));
            return ok("message", "91", "wallet", num(a.user, "wallet"),
                    "wallet_currency_code", str(a.user, "wallet_currency_code"));
        });
        api.put("addWallet", r -> {
            Account a = session(r);
            double amount = r.num("wallet");
            if (amount <= 0) throw new Fail(E_MISSING);
            if (!billingPaid) return fail(E_DECLINED);
            walletEntry(a, 2, 1, amount, "Added by card");
            return ok("message", "91", "wallet", num(a.user, "wallet"),
                    "wallet_currency_code", str(a.user, "wallet_currency_code"));
        });
        api.put("getWalletHistory", r -> ok("wallet_history", reversed(session(r).wallet)));
        api.put("getRedeemPointHistory", r -> {
            Account a = session(r);
            return ok("wallet_history", reversed(a.redeem), "total_redeem_point", i(a.user, "total_redeem_point"),
                    "user_redeem_point_value", str(settings, "user_redeem_point_value"),
                    "user_minimum_point_require_for_withdrawal", i(settings, "user_minimum_point_require_for_withdrawal"));
        });
        api.put("withdrawRedeemPoint", r -> {
            Account a = session(r);
            int points = (int) r.num("redeem_point"), total = i(a.user, "total_redeem_point");
            if (points <= 0) throw new Fail(E_MISSING);
            if (points > total || points < i(settings, "user_minimum_point_require_for_withdrawal")) {
                throw new Fail(E_REDEEM);
            }
            redeemEntry(a, 2, -points, "Redeemed to wallet");
            walletEntry(a, 1, 1, points * Double.parseDouble(str(settings, "user_redeem_point_value")),
                    "Redeem points");
            return ok("message", "106", "total_redeem_point", i(a.user, "total_redeem_point"));
        });

        // booking, live trip
        api.put("getVehicleTypes", r -> {
            session(r);
            JsonObject city = byId(cities, r.need("city_id"));
            JsonArray types = new JsonArray();
            for (JsonElement t : cityTypes) {
                if (str(t.getAsJsonObject(), "cityid").equals(str(city, "_id"))) types.add(t);
            }
            return ok("citytypes", types, "city_detail", city);
        });
        api.put("createTrip", r -> {
            Account a = session(r);
            JsonObject type = byId(cityTypes, r.need("service_type_id"));
            double[] from = {r.num("latitude"), r.num("longitude")};
            int mode = r.i("payment_mode", -1);
            if (mode != 0 && mode != 1) throw new Fail(E_MISSING);
            String source = r.need("source_address");
            if (mode == 0 && a.cards.isEmpty()) throw new Fail(E_ADD_CARD);
            if (activeTrip(a) != null) throw new Fail(E_TRIP_RUNNING);
            boolean scheduled = "true".equals(r.s("is_schedule_trip")) || "1".equals(r.s("is_schedule_trip"));
            String start = scheduled ? r.need("start_time") : null;
            JsonObject p = scheduled ? null : freeProvider(str(type, "_id"), from);
            JsonObject t = obj("_id", id(), "unique_id", ++tripNumber, "user_id", a.id(),
                    "service_type_id", str(type, "_id"), "city_id", str(type, "cityid"),
                    "source_address", source, "source_location", from,
                    "destination_address", r.s("destination_address") == null ? "" : r.s("destination_address"),
                    "destination_location", r.s("d_latitude") == null ? new JsonArray()
                            : json(new double[]{r.num("d_latitude"), r.num("d_longitude")}),
                    "trip_stop_addresses", new JsonArray(), "actual_trip_stop_address", new JsonArray(),
                    "payment_mode", mode, "payment_status", 0, "payment_gateway_type", 11,
                    "is_provider_status", 0, "is_provider_accepted", 0, "provider_id", "",
                    "is_trip_completed", 0, "is_trip_cancelled", 0, "is_trip_cancelled_by_user", 0,
                    "is_trip_cancelled_by_provider", 0, "is_cancellation_fee", 0, "is_provider_rated", 0,
                    "is_user_invoice_confirmed", 0, "is_schedule_trip", scheduled,
                    "booking_type", arr(scheduled ? 2 : 1), "trip_type", 0, "unit", 1,
                    "currency", str(type, "currency"), "currencycode", str(type, "currencycode"),
                    "total", 0, "total_time", 0, "total_distance", 0, "remaining_payment", 0,
                    "is_min_fare_used", 0, "promo_id", "", "invoice_number", "", "is_fixed_fare", false,
                    "fixed_price", 0, "toll_amount", 0, "is_ride_share", false, "is_otp_verification", false,
                    "confirmation_code", 1000 + random.nextInt(9000), "tip_amount", 0, "is_tip", byId(cities, str(type, "cityid")).get("is_tip"),
                    "is_trip_end", 0, "total_wait_time", 0, "price_for_waiting_time", 0,
                    "cancellation_fee", num(type, "cancellation_fee"), "map_pin_image_url", "",
                    "is_use_wallet", i(a.user, "is_use_wallet") == 1, "is_favourite_provider", false,
                    "split_payment_users", new JsonArray(),
                    "user_create_time", now(), "server_start_time_for_schedule", start,
                    "timezone", r.s("timezone") == null ? "UTC" : r.s("timezone"));
            trips.put(str(t, "_id"), t);
            if (p != null) accept(t, p);
            return tripResponse(t);
        });
        Call tripStatus = r -> {
            JsonObject t = activeTrip(session(r));
            if (t == null) throw new Fail(E_NOT_FOUND);
            return tripResponse(t);
        };
        api.put("getTripStatus", tripStatus);
        api.put("getProviderDetail", r -> {
            jwt(r);
            return ok("provider", byId(providers.values(), r.need("provider_id")));
        });
        api.put("getTripPath", r -> {
            JsonObject t = trip(session(r), r.need("trip_id"), false);
            return ok("triplocation", obj("googlePickUpLocationToDestinationLocation",
                    str(t, "googlePickUpLocationToDestinationLocation") == null ? ""
                            : str(t, "googlePickUpLocationToDestinationLocation"),
                    "startTripToEndTripLocations", path(t)));
        });
        api.put("setTripPath", r -> {
            JsonObject t = trip(session(r), r.need("trip_id"), true);
            for (String k : new String[]{"googlePathStartLocationToPickUpLocation",
                    "googlePickUpLocationToDestinationLocation"}) {
                if (r.s(k) != null) t.addProperty(k, r.s(k));
            }
            return ok();
        });
        api.put("setDestination", r -> {
            JsonObject t = liveTrip(session(r), r.need("trip_id"));
            t.add("destination_location", json(new double[]{r.num("d_latitude"), r.num("d_longitude")}));
            t.addProperty("destination_address", r.s("destination_address") == null ? "" : r.s("destination_address"));
            tripChanged(t);
            return ok("message", "106", "destination_location", t.get("destination_location"));
        });
        api.put("changePaymentType", r -> {
            Account a = session(r);
            JsonObject t = liveTrip(a, r.need("trip_id"));
            int mode = r.i("payment_type", -1);
            if (mode != 0 && mode != 1) throw new Fail(E_MISSING);
            if (mode == 0 && a.cards.isEmpty()) throw new Fail(E_ADD_CARD);
            t.addProperty("payment_mode", mode);
            tripChanged(t);
            return ok("message", "106");
        });
        api.put("getPromoCodeList", r -> {
            jwt(r);
            JsonArray list = new JsonArray();
            for (JsonElement p : promos) {
                if (p.getAsJsonObject().getAsJsonArray("cityid").contains(new JsonPrimitive(r.need("city_id")))
                        && str(p.getAsJsonObject(), "countryid").equals(r.need("country_id"))) list.add(p);
            }
            return ok("promo_codes", list);
        });
        api.put("applyPromoCode", r -> {
            JsonObject t = liveTrip(session(r), r.need("trip_id"));
            JsonObject promo = null;
            for (JsonElement p : promos) {
                JsonObject x = p.getAsJsonObject();
                if (str(x, "promocode").equalsIgnoreCase(r.need("promocode")) && i(x, "state") == 1
                        && x.getAsJsonArray("cityid").contains(t.get("city_id"))) promo = x;
            }
            if (promo == null || i(t, "is_provider_status") == 9) throw new Fail(E_PROMO);
            t.addProperty("promo_id", str(promo, "_id"));
            if (!promoAllowed(t)) {
                t.addProperty("promo_id", "");
                throw new Fail(E_PROMO);
            }
            return ok("message", "106", "promo_id", str(promo, "_id"));
        });
        api.put("removePromoCode", r -> {
            JsonObject t = liveTrip(session(r), r.need("trip_id"));
            if (!r.need("promo_id").equals(str(t, "promo_id"))) throw new Fail(E_PROMO);
            t.addProperty("promo_id", "");
            return ok("message", "107");
        });
        Call cancelReasons = r -> {
            session(r, "provider_id");
            return ok("reasons", reasons);
        };
        api.put("getCancellationReasons", cancelReasons);
        api.put("getCancelReasons", cancelReasons);
        api.put("cancelTrip", r -> {
            Account a = session(r);
            JsonObject t = trip(a, r.need("trip_id"), true);
            String reason = r.need("cancel_reason");
            int s = i(t, "is_provider_status");
            if (i(t, "is_trip_cancelled") == 1 || s >= 6) throw new Fail(E_TRIP_STATE);
            double fee = s == 4 ? num(byId(cityTypes, str(t, "service_type_id")), "cancellation_fee") : 0;
            t.addProperty("is_trip_cancelled", 1);
            t.addProperty("is_trip_cancelled_by_user", 1);
            t.addProperty("cancel_reason", reason);
            t.addProperty("is_cancellation_fee", fee > 0 ? 1 : 0);
            t.addProperty("total", fee);
            t.addProperty("remaining_payment", fee);
            t.addProperty("payment_status", fee > 0 ? 2 : 1);
            if (fee > 0 && !a.cards.isEmpty() && billingPaid) settle(t, t);
            JsonObject p = providers.get(str(t, "provider_id"));
            if (p != null) p.addProperty("trip_id", "");
            tripChanged(t);
            return ok("message", "110", "payment_status", i(t, "payment_status"),
                    "remaining_payment", num(t, "remaining_payment"));
        });

        // payments of a trip (all go through the billing stand-in)
        Call payTrip = r -> {
            Account a = session(r);
            JsonObject t = trip(a, r.need("trip_id"), false), share = shareOf(t, a);
            if (i(share, "payment_status") == 1 || due(t, share) <= 0) {
                return ok("message", "109", "payment_status", 1);
            }
            if (a.cards.isEmpty()) return fail(E_ADD_CARD);
            if (!billingPaid) {
                share.addProperty("payment_status", 2);
                return fail(E_DECLINED, "payment_status", 2);
            }
            settle(t, share);
            tripChanged(t);
            return ok("message", "109", "payment_status", 1);
        };
        for (String name : new String[]{"payTrip", "payPayment", "payStripeIntentPayment",
                "submitGatewayPayment", "submitGatewayPaymentParams", "verifyPayment", "payWithRequiredParams", "addPaymentParams"}) {
            api.put(name, payTrip);
        }
        Call tip = r -> {
            Account a = session(r);
            JsonObject t = trip(a, r.need("trip_id"), true);
            if (r.s("amount") == null) return payTrip.answer(r);
            double amount = r.num("amount");
            if (amount <= 0) throw new Fail(E_MISSING);
            if (i(t, "is_trip_completed") != 1 || !t.get("is_tip").getAsBoolean()) throw new Fail(E_TRIP_STATE);
            if (a.cards.isEmpty()) return fail(E_ADD_CARD);
            if (!billingPaid) return fail(E_DECLINED);
            t.addProperty("tip_amount", num(t, "tip_amount") + amount);
            return ok("message", "109", "payment_status", 1);
        };
        api.put("payTip", tip);
        api.put("sendPayment", tip);
        api.put("payByWallet", r -> {
            Account a = accounts.get(r.need("user_id"));
            if (a == null) throw new Fail(E_SESSION);
            JsonObject t = trip(a, r.need("trip_id"), false), share = shareOf(t, a);
            double due = due(t, share);
            if (i(share, "payment_status") == 1 || due <= 0) return ok("message", "109");
            if (num(a.user, "wallet") < due) throw new Fail(E_WALLET);
            walletEntry(a, 4, 2, due, "Trip " + i(t, "unique_id"));
            settle(t, share);
            tripChanged(t);
            return ok("message", "109");
        });
        api.put("getInvoice", r -> {
            Account a = session(r);
            JsonObject t = trip(a, r.need("trip_id"), false);
            t.addProperty("is_favourite_provider", a.favourites.contains(str(t, "provider_id")));
            return ok("trip", t, "trip_service", byId(cityTypes, str(t, "service_type_id")),
                    "user_wallet", num(a.user, "wallet"));
        });
        api.put("confirmInvoice", r -> {
            JsonObject t = trip(session(r), r.need("trip_id"), true);
            if (i(t, "is_trip_completed") != 1) throw new Fail(E_TRIP_STATE);
            t.addProperty("is_user_invoice_confirmed", 1);
            return ok();
        });
        Call rate = r -> {
            JsonObject t = trip(session(r), r.need("trip_id"), true);
            double rating = r.num("rating");
            if (rating < 1 || rating > 5) throw new Fail(E_MISSING);
            if (i(t, "is_trip_completed") != 1 || i(t, "is_provider_rated") == 1) throw new Fail(E_TRIP_STATE);
            JsonObject p = providers.get(str(t, "provider_id"));
            int count = i(p, "rate_count");
            p.addProperty("rate", round2((num(p, "rate") * count + rating) / (count + 1)));
            p.addProperty("rate_count", count + 1);
            t.addProperty("is_provider_rated", 1);
            t.addProperty("review", r.s("review"));
            return ok("message", "106");
        };
        api.put("submitFeedback", rate);
        api.put("submitRating", rate);
        api.put("mailInvoice", r -> {
            JsonObject t = trip(session(r), r.need("trip_id"), false);
            if (i(t, "is_trip_completed") != 1 && i(t, "is_cancellation_fee") != 1) throw new Fail(E_TRIP_STATE);
            return ok("message", "108");
        });

        // history, bookings
        api.put("getTripHistory", r -> {
            Account a = session(r);
            String from = r.s("start_date"), to = r.s("end_date");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : trips.values()) {
                String day = str(t, "user_create_time").substring(0, 10);
                if (str(t, "user_id").equals(a.id()) && (i(t, "is_trip_completed") == 1 || i(t, "is_trip_cancelled") == 1)
                        && (from == null || from.isEmpty() || day.compareTo(from) >= 0)
                        && (to == null || to.isEmpty() || day.compareTo(to) <= 0)) list.add(0, historyRow(t));
            }
            int page = Math.max(1, r.i("page", 1));
            return ok("trips", list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10)));
        });
        api.put("getTripHistoryDetail", r -> {
            JsonObject t = trip(session(r), r.need("trip_id"), false);
            JsonObject p = providers.get(str(t, "provider_id"));
            return ok("trip", t, "trip_service", byId(cityTypes, str(t, "service_type_id")),
                    "provider", p == null ? new JsonObject() : p, "startTripToEndTripLocations", path(t));
        });
        api.put("getScheduledTrips", r -> {
            Account a = session(r);
            JsonArray list = new JsonArray();
            for (JsonObject t : trips.values()) {
                if (str(t, "user_id").equals(a.id()) && i(t, "is_provider_status") == 0
                        && i(t, "is_trip_cancelled") == 0) list.add(t);
            }
            return ok("scheduled_trips", list);
        });

        // favourites
        Call favourites = r -> {
            Account a = session(r);
            JsonArray list = new JsonArray();
            for (String id : a.favourites) list.add(providers.get(id));
            return ok("provider_list", list);
        };
        api.put("getFavouriteDrivers", favourites);
        api.put("searchProviders", r -> {
            Account a = session(r);
            String q = r.s("search_value") == null ? "" : r.s("search_value").toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonObject p : providers.values()) {
                String text = (str(p, "first_name") + " " + str(p, "last_name") + " " + str(p, "email") + " "
                        + str(p, "phone")).toLowerCase();
                if (!a.favourites.contains(str(p, "_id")) && text.contains(q)) list.add(p);
            }
            return ok("provider_list", list);
        });
        Call addFavourite = r -> {
            Account a = session(r);
            a.favourites.add(str(byId(providers.values(), r.need("provider_id")), "_id"));
            return ok("message", "106");
        };
        Call removeFavourite = r -> {
            if (!session(r).favourites.remove(r.need("provider_id"))) throw new Fail(E_NOT_FOUND);
            return ok("message", "107");
        };
        api.put("addFavouriteDriver", addFavourite);
        api.put("addFavouriteProvider", addFavourite);
        api.put("removeFavouriteDriver", removeFavourite);
        api.put("removeFavouriteProvider", removeFavourite);

        // emergency contacts, notifications
        api.put("getEmergencyContacts", r -> ok("emergency_contact_data", session(r).contacts));
        api.put("addEmergencyContact", r -> {
            Account a = session(r);
            String name = r.need("name"), phone = r.need("phone");
            if (a.contacts.size() >= 5) throw new Fail(E_CONTACTS);
            JsonObject c = obj("_id", id(), "user_id", a.id(), "name", name, "phone", phone,
                    "is_always_share_ride_detail", r.i("is_always_share_ride_detail", 0),
                    "created_at", now(), "updated_at", now());
            a.contacts.add(c);
            return ok("emergency_contact_data", c);
        });
        api.put("updateEmergencyContact", r -> {
            JsonObject c = byId(session(r).contacts, r.need("emergency_contact_detail_id"));
            c.addProperty("name", r.need("name"));
            c.addProperty("phone", r.need("phone"));
            c.addProperty("is_always_share_ride_detail", r.i("is_always_share_ride_detail", 0));
            c.addProperty("updated_at", now());
            return ok("emergency_contact_data", c);
        });
        api.put("deleteEmergencyContact", r -> {
            Account a = session(r);
            a.contacts.remove(byId(a.contacts, r.need("emergency_contact_detail_id")));
            return ok("message", "107");
        });
        api.put("getNotificationList", r -> {
            jwt(r);
            Account a = accounts.get(r.need("user_id"));
            if (a == null) throw new Fail(E_NOT_FOUND);
            return ok("notifications", reversed(a.notes));
        });

        // split payment
        api.put("searchUserForSplitPayment", r -> {
            Account a = session(r), other = find(r.need("search_user"), null);
            if (other == null || other == a) throw new Fail(E_NOT_FOUND);
            return ok("search_user_detail", splitEntry(other, -1));
        });
        api.put("sendSplitPaymentRequest", r -> {
            Account a = session(r);
            JsonObject t = liveTrip(a, r.need("trip_id"));
            Account other = accounts.get(r.need("split_request_user_id"));
            if (other == null || other == a) throw new Fail(E_NOT_FOUND);
            JsonArray users = t.getAsJsonArray("split_payment_users");
            JsonObject entry = splitOf(t, other.id());
            if (entry != null && i(entry, "status") != 2
                    || entry == null && users.size() >= i(settings, "max_split_payment_users")) {
                throw new Fail(E_SPLIT);
            }
            if (entry == null) users.add(entry = splitEntry(other, 0));
            entry.addProperty("status", 0);
            note(other, "Split fare request from " + str(a.user, "first_name"));
            emit(other.id(), other.id(), obj("type_id", str(t, "_id")));
            tripChanged(t);
            return ok("message", "108");
        });
        api.put("cancelSplitPaymentRequest", r -> {
            JsonObject t = liveTrip(session(r), r.need("trip_id"));
            String other = r.need("split_request_user_id");
            JsonObject entry = splitOf(t, other);
            if (entry == null) throw new Fail(E_NOT_FOUND);
            t.getAsJsonArray("split_payment_users").remove(entry);
            emit(other, other, obj("type_id", str(t, "_id")));
            tripChanged(t);
            return ok("message", "107");
        });
        api.put("updateSplitPaymentStatus", r -> {
            Account a = session(r);
            JsonObject t = trips.get(r.need("trip_id")), entry = t == null ? null : splitOf(t, a.id());
            int status = r.i("status", -1);
            if (status != 1 && status != 2) throw new Fail(E_MISSING);
            if (entry == null) throw new Fail(E_NOT_FOUND);
            if (i(entry, "status") != 0 || i(t, "is_trip_cancelled") == 1) throw new Fail(E_TRIP_STATE);
            entry.addProperty("status", status);
            tripChanged(t);
            return ok("message", "106");
        });
        api.put("updateSplitPaymentMode", r -> {
            Account a = session(r);
            JsonObject t = trips.get(r.need("trip_id")), entry = t == null ? null : splitOf(t, a.id());
            int mode = r.i("payment_mode", -1);
            if (mode != 0 && mode != 1) throw new Fail(E_MISSING);
            if (entry == null) throw new Fail(E_NOT_FOUND);
            if (i(entry, "status") != 1 || i(entry, "is_trip_end") == 1) throw new Fail(E_TRIP_STATE);
            if (mode == 0 && a.cards.isEmpty()) throw new Fail(E_ADD_CARD);
            entry.addProperty("payment_mode", String.valueOf(mode));
            tripChanged(t);
            return ok("message", "106");
        });
    }

    // ---------------------------------------------------------------- rules the calls share

    void jwt(Req r) {
        String jwt = r.jwt == null ? "" : r.jwt.replaceFirst("^Bearer ", "");
        String[] part = jwt.split("\\.");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
                    mac.doFinal((part[0] + "." + part[1]).getBytes(StandardCharsets.UTF_8)));
            JsonObject claims = JsonParser.parseString(new String(java.util.Base64.getUrlDecoder().decode(part[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            long now = System.currentTimeMillis();
            String key = claims.get("key").getAsString();
            if (signature.equals(part[2]) && claims.get("exp").getAsLong() * 1000 >= now
                    && (key.equals(keyHash(now / 10000)) || key.equals(keyHash(now / 10000 - 1)))) {
                return;
            }
        } catch (Exception e) {
            // a malformed token is refused like a wrong one
        }
        throw new Fail(E_REQUEST_TOKEN);
    }

    static String keyHash(long bucket) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((bucket + "-" + SECRET).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    Account session(Req r) {
        return session(r, "user_id");
    }

    Account session(Req r, String idKey) {
        Account a = accounts.get(r.need(idKey));
        String token = r.need("token");
        if (a == null || !token.equals(str(a.user, "token"))) throw new Fail(E_SESSION);
        return a;
    }

    Account find(String phoneOrEmail, String code) {
        for (Account a : accounts.values()) {
            if (phoneOrEmail.equalsIgnoreCase(str(a.user, "email")) || phoneOrEmail.equals(str(a.user, "phone"))
                    && (code == null || code.equals(str(a.user, "country_phone_code")))) {
                return a;
            }
        }
        return null;
    }

    void sendOtp(Req r) {
        String key = r.need("country_phone_code") + r.need("phone"), otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(key, otp);
        if (verbose) System.out.println("SMS to " + key + ": OTP " + otp);
    }

    void checkOtp(String key, String otp) {
        if (!otp.equals(otps.get(key))) throw new Fail(E_OTP);
        otps.remove(key);
    }

    JsonObject userData(Account a, String message) {
        JsonObject o = ok("message", message, "user_id", a.id(), "is_card_added", a.cards.isEmpty() ? 0 : 1);
        a.user.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    boolean picture(Req r, JsonObject into) {
        byte[] file = r.files.get("pictureData");
        if (file == null) return false;
        String path = "uploads/" + id() + ".jpg";
        uploads.put(path, file);
        into.addProperty(into.has("document_picture") ? "document_picture" : "picture", path);
        return true;
    }

    void addCard(Account a, String lastFour, String type, String method) {
        a.cards.add(obj("_id", id(), "user_id", a.id(), "last_four", lastFour, "card_type", type,
                "payment_method", method, "customer_id", "cus_" + a.id(), "is_default", a.cards.isEmpty() ? 1 : 0,
                "type", 10, "created_at", now(), "updated_at", now()));
    }

    static JsonArray gateways() {
        return arr(obj("id", 11, "name", "Card"));
    }

    void walletEntry(Account a, int comment, int status, double amount, String description) {
        double total = round2(num(a.user, "wallet") + (status == 1 ? amount : -amount));
        a.user.addProperty("wallet", total);
        String currency = str(a.user, "wallet_currency_code");
        a.wallet.add(obj("_id", id(), "unique_id", a.wallet.size() + 1, "user_id", a.id(), "user_type", 10,
                "wallet_comment_id", comment, "wallet_status", status, "added_wallet", round2(amount),
                "wallet_amount", round2(amount), "from_amount", round2(amount), "total_wallet_amount", total,
                "from_currency_code", currency, "to_currency_code", currency, "current_rate", 1,
                "wallet_description", description, "created_at", now(), "updated_at", now()));
        note(a, description + ": " + round2(amount) + " " + currency);
    }

    void redeemEntry(Account a, int status, int points, String description) {
        int total = i(a.user, "total_redeem_point") + points;
        a.user.addProperty("total_redeem_point", total);
        a.redeem.add(obj("_id", id(), "unique_id", a.redeem.size() + 1, "user_id", a.id(), "user_type", 10,
                "wallet_status", status, "added_redeem_point", Math.abs(points), "total_redeem_point", total,
                "redeem_point_description", description, "wallet_description", description,
                "created_at", now(), "updated_at", now()));
    }

    void note(Account a, String message) {
        a.notes.add(obj("_id", id(), "title", message, "message", message, "created_at", now()));
    }

    // ---------------------------------------------------------------- trips

    JsonObject tripResponse(JsonObject t) {
        JsonObject p = providers.get(str(t, "provider_id"));
        return ok("trip", t, "city_detail", byId(cities, str(t, "city_id")), "payment_gateway", gateways(),
                "trip_service", byId(cityTypes, str(t, "service_type_id")), "provider", p == null ? new JsonObject() : p);
    }

    /** The user's trip under way, or one they cancelled whose cancellation fee is still unpaid. */
    JsonObject activeTrip(Account a) {
        for (JsonObject t : trips.values()) {
            if (str(t, "user_id").equals(a.id()) && i(t, "is_provider_status") > 0 && (i(t, "is_trip_cancelled") == 0
                    || i(t, "is_trip_cancelled_by_user") == 1 && i(t, "is_cancellation_fee") == 1 && i(t, "payment_status") != 1)
                    && !(i(t, "is_trip_completed") == 1
                    && (i(t, "is_user_invoice_confirmed") == 1 || i(t, "is_provider_rated") == 1))) {
                return t;
            }
        }
        return null;
    }

    /** A trip of the user: their own, or (unless own) one whose fare they were asked to share. */
    JsonObject trip(Account a, String id, boolean own) {
        JsonObject t = trips.get(id);
        if (t == null || !str(t, "user_id").equals(a.id()) && (own || splitOf(t, a.id()) == null)) {
            throw new Fail(E_NOT_FOUND);
        }
        return t;
    }

    JsonObject liveTrip(Account a, String id) {
        JsonObject t = trip(a, id, true);
        if (i(t, "is_trip_cancelled") == 1 || i(t, "is_trip_completed") == 1) throw new Fail(E_TRIP_STATE);
        return t;
    }

    JsonObject freeProvider(String type, double[] at) {
        JsonObject best = null;
        for (JsonObject p : providers.values()) {
            if (str(p, "trip_id").isEmpty() && str(p, "service_type").equals(type) && (best == null
                    || meters(at, ll(p, "provider_location")) < meters(at, ll(best, "provider_location")))) {
                best = p;
            }
        }
        if (best == null) throw new Fail(E_NO_DRIVER);
        return best;
    }

    void accept(JsonObject t, JsonObject p) {
        p.addProperty("trip_id", str(t, "_id"));
        t.addProperty("provider_id", str(p, "_id"));
        t.addProperty("provider_first_name", str(p, "first_name"));
        t.addProperty("provider_last_name", str(p, "last_name"));
        t.addProperty("is_provider_accepted", 1);
        t.addProperty("is_provider_status", 1);
        note(accounts.get(str(t, "user_id")), "Trip " + i(t, "unique_id") + " accepted by " + str(p, "first_name"));
        tripChanged(t);
    }

    /** Ends the trip: distance and time from the straight line, the fare, then the payments. */
    void complete(JsonObject t, JsonObject p) {
        double[] from = ll(t, "source_location"), to = ll(t, "destination_location");
        if (to == null) to = from;
        p.add("provider_location", json(to));
        p.addProperty("trip_id", "");
        t.getAsJsonArray("start_trip_to_end_trip_locations").add(json(to));
        double km = meters(from, to) / 1000;
        int min = minutes(km);
        double[] fare = fare(byId(cityTypes, str(t, "service_type_id")), km, min);
        double discount = 0;
        if (!str(t, "promo_id").isEmpty()) {
            JsonObject promo = byId(promos, str(t, "promo_id"));
            discount = i(promo, "code_type") == 1 ? fare[0] * num(promo, "code_value") / 100 : num(promo, "code_value");
        }
        double total = round2(Math.max(0, fare[0] + fare[1] - discount));
        t.addProperty("total_distance", round2(km));
        t.addProperty("total_time", min);
        t.addProperty("tax_fee", fare[1]);
        t.addProperty("base_distance_cost", fare[3]);
        t.addProperty("distance_cost", fare[4]);
        t.addProperty("time_cost", fare[5]);
        t.addProperty("is_trip_end", 1);
        t.addProperty("promo_payment", round2(discount));
        t.addProperty("is_min_fare_used", (int) fare[2]);
        t.addProperty("total", total);
        t.addProperty("is_trip_completed", 1);
        t.addProperty("invoice_number", "INV" + (100000 + i(t, "unique_id")));
        List<JsonObject> sharing = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("split_payment_users")) {
            JsonObject entry = e.getAsJsonObject();
            entry.addProperty("is_trip_end", 1);
            if (i(entry, "status") == 1) sharing.add(entry);
        }
        double share = round2(total / (sharing.size() + 1));
        t.addProperty("remaining_payment", share);
        Account owner = accounts.get(str(t, "user_id"));
        charge(t, t, owner, i(t, "payment_mode") == 1);
        for (JsonObject entry : sharing) {
            entry.addProperty("total", share);
            Account a = accounts.get(str(entry, "user_id"));
            charge(t, entry, a, "1".equals(str(entry, "payment_mode")));
            emit(a.id(), a.id(), obj("type_id", str(t, "_id")));
        }
        redeemEntry(owner, 1, (int) total, "Trip " + i(t, "unique_id"));
        note(owner, "Trip " + i(t, "unique_id") + " completed: " + total + " " + str(t, "currencycode"));
    }

    /** A share at trip end: cash is taken by the driver, else the wallet if used and enough, else the card. */
    void charge(JsonObject t, JsonObject share, Account a, boolean cash) {
        double due = due(t, share);
        if (!cash && i(a.user, "is_use_wallet") == 1 && num(a.user, "wallet") >= due) {
            walletEntry(a, 4, 2, due, "Trip " + i(t, "unique_id"));
            if (share == t) t.addProperty("is_use_wallet", true);
        } else if (!cash && (a.cards.isEmpty() || !billingPaid)) {
            share.addProperty("payment_status", 2);
            return;
        }
        settle(t, share);
    }

    static double due(JsonObject t, JsonObject share) {
        return share == t ? num(t, "remaining_payment") : num(share, "total");
    }

    static void settle(JsonObject t, JsonObject share) {
        share.addProperty("payment_status", 1);
        if (share == t) t.addProperty("remaining_payment", 0);
    }

    /** The object holding a user's payment of a trip: the trip for its rider, else their split entry. */
    JsonObject shareOf(JsonObject t, Account a) {
        return str(t, "user_id").equals(a.id()) ? t : splitOf(t, a.id());
    }

    static JsonObject splitOf(JsonObject t, String userId) {
        for (JsonElement e : t.getAsJsonArray("split_payment_users")) {
            if (str(e.getAsJsonObject(), "user_id").equals(userId)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject splitEntry(Account u, int status) {
        return obj("_id", u.id(), "user_id", u.id(), "first_name", str(u.user, "first_name"),
                "last_name", str(u.user, "last_name"), "picture", str(u.user, "picture"),
                "country_phone_code", str(u.user, "country_phone_code"), "phone", str(u.user, "phone"),
                "status", status, "total", 0, "payment_status", 0, "is_trip_end", 0);
    }

    /** The split request the user has to answer or pay, with the trip it belongs to. */
    JsonObject splitRequestFor(Account a) {
        for (JsonObject t : trips.values()) {
            JsonObject entry = splitOf(t, a.id());
            if (entry != null && i(t, "is_trip_cancelled") == 0
                    && (i(entry, "status") == 0 || i(entry, "status") == 1 && i(entry, "payment_status") != 1)) {
                JsonObject o = entry.deepCopy();
                Account by = accounts.get(str(t, "user_id"));
                o.addProperty("trip_id", str(t, "_id"));
                o.addProperty("first_name", str(by.user, "first_name"));
                o.addProperty("last_name", str(by.user, "last_name"));
                return o;
            }
        }
        return null;
    }

    boolean promoAllowed(JsonObject t) {
        JsonObject city = byId(cities, str(t, "city_id"));
        return i(city, i(t, "payment_mode") == 1 ? "is_promo_apply_for_cash" : "is_promo_apply_for_card") == 1;
    }

    static JsonArray path(JsonObject t) {
        return t.has("start_trip_to_end_trip_locations") ? t.getAsJsonArray("start_trip_to_end_trip_locations")
                : new JsonArray();
    }

    JsonObject historyRow(JsonObject t) {
        JsonObject p = providers.get(str(t, "provider_id")), row = obj("_id", str(t, "_id"), "trip_id", str(t, "_id"));
        for (String k : new String[]{"unique_id", "user_create_time", "total", "currency", "currencycode", "unit",
                "is_trip_cancelled", "is_trip_cancelled_by_user", "is_trip_cancelled_by_provider",
                "is_trip_completed", "booking_type"}) {
            row.add(k, t.get(k));
        }
        row.addProperty("first_name", p == null ? "" : str(p, "first_name"));
        row.addProperty("last_name", p == null ? "" : str(p, "last_name"));
        row.addProperty("picture", p == null ? "" : str(p, "picture"));
        return row;
    }

    /** Socket events of a changed trip: the trip channel of its rider and split users. */
    void tripChanged(JsonObject t) {
        JsonObject p = providers.get(str(t, "provider_id"));
        JsonObject event = obj("is_trip_updated", true, "trip_id", str(t, "_id"),
                "is_provider_status", i(t, "is_provider_status"), "total_distance", num(t, "total_distance"),
                "total_time", num(t, "total_time"),
                "provider_locations", p == null ? new JsonArray() : p.get("provider_location"));
        String name = "'" + str(t, "_id") + "'";
        emit(str(t, "user_id"), name, event);
        for (JsonElement e : t.getAsJsonArray("split_payment_users")) {
            emit(str(e.getAsJsonObject(), "user_id"), name, event);
        }
    }

    void emit(String room, String event, JsonObject data) {
        if (io != null) io.getRoomOperations(room).sendEvent(event, new Gson().fromJson(data, Map.class));
    }

    /** Fare, tax, min fare used (1/0), base price, distance cost, time cost. */
    static double[] fare(JsonObject type, double km, int min) {
        double distance = round2(Math.max(0, km - num(type, "base_price_distance")) * num(type, "price_per_unit_distance"));
        double time = round2(min * num(type, "price_per_unit_time")), base = num(type, "base_price");
        double fare = round2(Math.max(base + distance + time, num(type, "min_fare")));
        return new double[]{fare, round2(fare * num(type, "tax") / 100),
                base + distance + time < num(type, "min_fare") ? 1 : 0, base, distance, time};
    }

    static int minutes(double km) {
        return (int) Math.max(1, Math.round(km / KMH * 60));
    }

    // ---------------------------------------------------------------- Google web services

    JsonObject directions(Map<String, String> q) {
        // Unlike Google's Directions service, which geocodes addresses and follows roads, this
        // answers only "lat,lng" origins, destinations and waypoints, and makes each leg one
        // straight step between consecutive points; mode, alternatives, language and units are not
        // read, so travel_mode is DRIVING and distances are metric whatever is asked.
        if (!str(settings, "google_server_key").equals(q.get("key"))) return denied("routes");
        double[] from = latLng(q.get("origin")), to = latLng(q.get("destination"));
        if (from == null || to == null) {
            // An address or place name in origin or destination gives NOT_FOUND here, where Google
            // would look the place up; only a missing parameter gives INVALID_REQUEST.
            return obj("status", q.get("origin") == null || q.get("destination") == null ? "INVALID_REQUEST"
                    : "NOT_FOUND", "routes", new JsonArray());
        }
        List<double[]> points = new ArrayList<>();
        points.add(from);
        if (q.get("waypoints") != null) {
            // Waypoints that are not plain "lat,lng" are dropped without error, where Google would
            // geocode them; a prefixed entry such as "via:23.0,72.5" or "optimize:true" fails to
            // parse and is dropped as well.
            for (String w : q.get("waypoints").split("\\|")) if (latLng(w) != null) points.add(latLng(w));
        }
        points.add(to);
        JsonArray legs = new JsonArray();
        for (int n = 1; n < points.size(); n++) {
            double[] a = points.get(n - 1), b = points.get(n);
            double m = meters(a, b);
            JsonObject step = obj("distance", distance(m), "duration", duration(m), "start_location", location(a),
                    "end_location", location(b), "polyline", obj("points", encode(List.of(a, b))),
                    "travel_mode", "DRIVING");
            JsonObject leg = step.deepCopy();
            leg.remove("polyline");
            leg.add("steps", arr(step));
            // Google fills these with formatted street addresses; here they are the raw
            // coordinates, e.g. "23.0225,72.5714".
            leg.addProperty("start_address", a[0] + "," + a[1]);
            leg.addProperty("end_address", b[0] + "," + b[1]);
            legs.add(leg);
        }
        // geocoded_waypoints is empty and summary blank, where Google reports the geocoding of
        // each point and names the main road of the route.
        return obj("status", "OK", "geocoded_waypoints", new JsonArray(), "routes",
                arr(obj("legs", legs, "overview_polyline", obj("points", encode(points)), "summary", "")));
    }

    JsonObject distanceMatrix(Map<String, String> q) {
        // As with directions, only "lat,lng" entries are measured, as the straight line at the
        // fixed speed; an address gives that one element NOT_FOUND instead of being geocoded, and
        // mode and units are not read.
        if (!str(settings, "google_server_key").equals(q.get("key"))) return denied("rows");
        if (q.get("origins") == null || q.get("destinations") == null) {
            return obj("status", "INVALID_REQUEST", "rows", new JsonArray());
        }
        String[] origins = q.get("origins").split("\\|"), destinations = q.get("destinations").split("\\|");
        JsonArray rows = new JsonArray();
        for (String o : origins) {
            JsonArray elements = new JsonArray();
            for (String d : destinations) {
                double[] a = latLng(o), b = latLng(d);
                elements.add(a == null || b == null ? obj("status", "NOT_FOUND") : obj("status", "OK",
                        "distance", distance(meters(a, b)), "duration", duration(meters(a, b))));
            }
            rows.add(obj("elements", elements));
        }
        // Both address lists echo the text that was sent, where Google returns the formatted
        // address it matched.
        return obj("status", "OK", "origin_addresses", List.of(origins), "destination_addresses",
                List.of(destinations), "rows", rows);
    }

    static JsonObject denied(String list) {
        return obj("status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.", list, new JsonArray());
    }

    static double[] latLng(String text) {
        try {
            String[] p = text.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JsonObject distance(double m) {
        // The text is kilometers with one decimal even for short hops, e.g. 850 m gives "0.9 km",
        // where Google switches to meters or miles by distance and units.
        return obj("text", String.format("%.1f km", m / 1000), "value", Math.round(m));
    }

    static JsonObject duration(double m) {
        long s = Math.round(m / (KMH / 3.6));
        return obj("text", Math.max(1, Math.round(s / 60.0)) + " mins", "value", s);
    }

    static JsonObject location(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        // Great-circle distance on a sphere of radius 6371 km; Google's distances run along roads,
        // so they are usually longer than this for the same two points.
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline of the points. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- HTTP

    void reply(ChannelHandlerContext ctx, FullHttpRequest request) {
        QueryStringDecoder uri = new QueryStringDecoder(request.uri());
        String path = uri.path().substring(1), type = "application/json", location = null;
        int status = 200;
        byte[] body;
        try {
            Req r = read(request, uri);
            Map<String, String> query = new HashMap<>();
            r.b.entrySet().forEach(e -> query.put(e.getKey(), str(r.b, e.getKey())));
            String text;
            synchronized (this) {
                Call call = path.equals("dispatch/advanceTrip") ? x -> ok("is_provider_status", advanceTrip(x.need("trip_id")))
                        : path.startsWith("api/") ? api.get(path.substring(4)) : null;
                if (call != null) {
                    try {
                        text = call.answer(r).toString();
                    } catch (Fail f) {
                        text = fail(f.code).toString();
                    }
                } else if (path.equals("maps/api/directions/json")) {
                    text = directions(query).toString();
                } else if (path.equals("maps/api/distancematrix/json")) {
                    text = distanceMatrix(query).toString();
                } else if (path.equals("payments/add_card")) {
                    type = "text/html";
                    String userId = cardSessions.get(String.valueOf(r.s("reference")));
                    String number = r.s("card_number") == null ? "" : r.s("card_number").replaceAll("\\D", "");
                    if (userId == null || !accounts.containsKey(userId)) {
                        status = 404;
                        text = "Unknown card session";
                    } else if (request.method() == HttpMethod.POST && number.length() >= 12) {
                        cardSessions.remove(r.s("reference"));
                        addCard(accounts.get(userId), number.substring(number.length() - 4),
                                number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Card",
                                "card_" + token());
                        emit(userId, "'razorpay_" + userId + "'", obj("payment_status", true, "action", 2));
                        status = 302;
                        location = baseUrl + "payments/add_card_success";
                        text = "";
                    } else {
                        text = "<html><body><form method='post'>Card number <input name='card_number'>"
                                + (request.method() == HttpMethod.POST ? " (invalid)" : "")
                                + "<button type='submit'>Add card</button></form></body></html>";
                    }
                } else if (path.equals("payments/add_card_success")) {
                    type = "text/html";
                    text = "<html><body>Card added</body></html>";
                } else {
                    text = null;
                }
            }
            if (text == null && uploads.containsKey(path)) {
                type = "image/jpeg";
                body = uploads.get(path);
            } else if (text == null) {
                status = 404;
                type = "text/plain";
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.valueOf(status), Unpooled.wrappedBuffer(body));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, type + "; charset=utf-8")
                .setInt(HttpHeaderNames.CONTENT_LENGTH, body.length);
        if (location != null) response.headers().set(HttpHeaderNames.LOCATION, location);
        ChannelFuture written = ctx.writeAndFlush(response);
        if (!HttpUtil.isKeepAlive(request)) written.addListener(ChannelFutureListener.CLOSE);
    }

    static Req read(FullHttpRequest request, QueryStringDecoder uri) {
        JsonObject b = new JsonObject();
        Map<String, byte[]> files = new HashMap<>();
        uri.parameters().forEach((k, v) -> b.addProperty(k, v.get(0)));
        String type = request.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
        if (type.startsWith("application/json")) {
            JsonElement e = JsonParser.parseString(request.content().toString(StandardCharsets.UTF_8));
            if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> b.add(x.getKey(), x.getValue()));
        } else if (request.method() == HttpMethod.POST && request.content().isReadable()) {
            HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
            try {
                for (InterfaceHttpData d : decoder.getBodyHttpDatas()) {
                    if (d instanceof FileUpload) files.put(d.getName(), ((FileUpload) d).get());
                    else if (d instanceof Attribute) b.addProperty(d.getName(), ((Attribute) d).getValue());
                }
            } catch (java.io.IOException e) {
                throw new Fail(E_MISSING);
            } finally {
                decoder.destroy();
            }
        }
        return new Req(b, request.headers().get("Authorization"), files);
    }

    // ---------------------------------------------------------------- JSON

    static JsonObject ok(Object... kv) {
        JsonObject o = obj("success", true, "message", "", "error_code", 0);
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static JsonObject fail(int code, Object... kv) {
        JsonObject o = obj("success", false, "message", "", "error_code", code);
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) o.add((String) kv[n], json(kv[n + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        return json(List.of(items)).getAsJsonArray();
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        JsonArray a = new JsonArray();
        if (v instanceof double[]) {
            for (double d : (double[]) v) a.add(d);
            return a;
        }
        if (v instanceof Collection) {
            for (Object x : (Collection<?>) v) a.add(json(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static List<JsonObject> reversed(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    static JsonObject byId(JsonArray list, String id) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement e : list) objects.add(e.getAsJsonObject());
        return byId(objects, id);
    }

    static JsonObject byId(Collection<JsonObject> list, String id) {
        for (JsonObject o : list) if (str(o, "_id").equals(id)) return o;
        throw new Fail(E_NOT_FOUND);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    static int i(JsonObject o, String k) {
        return (int) num(o, k);
    }

    static double[] ll(JsonObject o, String k) {
        JsonArray a = o.getAsJsonArray(k);
        return a == null || a.size() < 2 ? null : new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    String id() {
        return String.format("%024x", ++seq);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    static String now() {
        return ISO.format(Instant.now());
    }
}
