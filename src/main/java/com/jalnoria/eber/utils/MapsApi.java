package com.jalnoria.eber.utils;

/**
 * Base URL of the Directions and Distance Matrix web services; set by ServerConfig.
 */
public class MapsApi {
    /**
     * This is null when the server.url system property is not set.
     */
    public static String BASE_URL = System.getProperty("server.url");
}
