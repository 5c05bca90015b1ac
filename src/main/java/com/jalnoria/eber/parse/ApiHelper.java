/*
 * Builds Retrofit instances that share one OkHttpClient and one lenient Gson, and wraps
 * JSONObject, text and image-file data into OkHttp bodies for ApiService calls. Each call to
 * getRetrofit or getClient builds a new Retrofit object, but they all reuse the static client, so
 * connections and threads are pooled across them.
 */
package com.jalnoria.eber.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalnoria.eber.utils.ServerConfig;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for ApiService and the request bodies its calls take. getRetrofit, getClient()
 * and getDefaultClient all use ServerConfig.BASE_URL.
 */
public class ApiHelper {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.get("text/plain");
    /**
     * Lenient, so Gson accepts loosely formed JSON such as unquoted names or single-quoted strings
     * instead of failing the parse.
     */
    private static final Gson gson = new GsonBuilder().setLenient().create();
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Returns the same Gson the converters use, so JSON parsed by hand is read the same way
     * Retrofit reads replies.
     */
    public static Gson getGson() {
        return gson;
    }

    public static Retrofit createRetrofit(String baseUrl) {
        // Callbacks run on the main thread, as Retrofit does by itself only on Android's own VM.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public static Retrofit getRetrofit() {
        return createRetrofit(ServerConfig.BASE_URL);
    }

    public static Retrofit getClient() {
        return getRetrofit();
    }

    /**
     * Builds against any base URL. Retrofit requires the URL's path to end in a slash and throws
     * IllegalArgumentException for a base without one.
     */
    public static Retrofit getClient(String baseUrl) {
        return createRetrofit(baseUrl);
    }

    public static Retrofit getDefaultClient() {
        return getRetrofit();
    }

    public static RequestBody toJsonBody(JSONObject jsonObject) {
        return RequestBody.create(jsonObject.toString(), JSON);
    }

    public static RequestBody makeRequestBody(JSONObject jsonObject) {
        return toJsonBody(jsonObject);
    }

    public static RequestBody toPlainTextBody(String value) {
        return RequestBody.create(value, TEXT);
    }

    public static MultipartBody.Part createFilePart(Context context, String filePath, String partName) {
        File file = new File(filePath);
        return MultipartBody.Part.createFormData(partName, file.getName(),
                RequestBody.create(file, MediaType.get("image/*")));
    }

    /**
     * Skips null and swallows an IOException from close, so it can sit in a finally block without
     * hiding the first error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
