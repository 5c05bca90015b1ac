package com.jalnoria.eber.utils;

/**
 * Prefix for the relative image paths the server sends; set by ServerConfig.
 */
public class MapUrls {
    public static String BASE_URL = System.getProperty("server.url");
    /**
     * Copied once at class load; later changes to BASE_URL do not reach it.
     */
    public static String baseUrl = BASE_URL;
}
