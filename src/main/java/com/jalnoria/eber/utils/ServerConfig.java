package com.jalnoria.eber.utils;

import android.content.Context;

import com.cabe.rider.R;

/**
 * One server answers every call: the system property server.url if set, else the string
 * resource server_url. All base URLs here, in MapUrls and in MapsApi hold that same value; until
 * initialize runs they hold the property (null without it).
 */
public class ServerConfig {
    public static String BASE_URL = System.getProperty("server.url");
    public static String baseUrl = BASE_URL;
    public static String API_URL = BASE_URL;
    public static String PAYMENTS_URL = BASE_URL;

    public static void initialize(Context context) {
        // The system property wins over the resource. Run this before SocketManager first
        // connects, since the socket keeps whatever BASE_URL held at that moment.
        String url = System.getProperty("server.url", context.getString(R.string.server_url));
        BASE_URL = baseUrl = API_URL = PAYMENTS_URL = url;
        MapUrls.BASE_URL = MapUrls.baseUrl = url;
        MapsApi.BASE_URL = url;
    }
}
