package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Realtime Database (not served): one in-memory tree per process that every
 * reference reads and writes. Values go in and out through Gson (fields, @SerializedName names).
 * After each write, the listeners on the written location, its parents and its children are
 * called on the main thread, as are new listeners with the data already there.
 */
public class FirebaseDatabase {
    static final Gson gson = new Gson();
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Keys sort in the order they were made, as push keys do. */
    synchronized String pushKey() {
        // Keys here are "-" and a 19-digit count (the third is "-0000000000000000003"), not
        // Firebase's 20-character time-and-random push keys; both sort by creation.
        return String.format(Locale.US, "-%019d", ++pushCount);
    }

    synchronized void register(String path, ValueEventListener valueListener) {
        Registration registration = new Registration(path, valueListener);
        registrations.add(registration);
        post(registration);
    }

    synchronized void unregister(String path, ValueEventListener listener) {
        registrations.removeIf(r -> r.path.equals(path) && r.valueListener == listener);
    }

    synchronized void write(String path, Object value) {
        String[] keys = path.split("/");
        JsonObject parent = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(parent.get(keys[i]) instanceof JsonObject)) {
                parent.add(keys[i], new JsonObject());
            }
            parent = parent.getAsJsonObject(keys[i]);
        }
        if (value == null) {
            parent.remove(keys[keys.length - 1]);
        } else {
            parent.add(keys[keys.length - 1], gson.toJsonTree(value));
        }
        for (Registration registration : registrations) {
            if (contains(registration.path, path) || contains(path, registration.path)) {
                post(registration);
            }
        }
    }

    private static boolean contains(String parent, String path) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    private void post(Registration registration) {
        JsonElement node = root;
        for (String key : registration.path.isEmpty() ? new String[0] : registration.path.split("/")) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
        }
        JsonElement data = node == null ? null : node.deepCopy();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registrations.contains(registration)) {
                registration.valueListener.onDataChange(new DataSnapshot(data));
            }
        });
    }

    private static final class Registration {
        final String path;
        final ValueEventListener valueListener;

        Registration(String path, ValueEventListener valueListener) {
            this.path = path;
            this.valueListener = valueListener;
        }
    }
}
