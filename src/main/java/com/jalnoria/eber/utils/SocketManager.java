package com.jalnoria.eber.utils;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * One Socket.IO connection to the server at ServerConfig.BASE_URL, made on first use. getSocket()
 * returns this manager, which adds joinRoom to the socket's emit, on and off.
 */
public class SocketManager {
    private static final SocketManager instance = new SocketManager();
    private Socket socket;

    public static SocketManager getInstance() {
        return instance;
    }

    /**
     * The socket is made on first use, so ServerConfig.initialize can set BASE_URL first. After
     * that it keeps its URL even if BASE_URL changes. A malformed URL throws
     * IllegalStateException.
     */
    private Socket socket() {
        if (socket == null) {
            try {
                socket = IO.socket(ServerConfig.BASE_URL);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return socket;
    }

    /**
     * This never creates the socket, so before first use it reports false rather than connecting.
     */
    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    public void connect() {
        socket().connect();
    }

    public SocketManager getSocket() {
        return this;
    }

    /**
     * Asks the server to join the room named by the id: an emit of "room".
     */
    public void joinRoom(String id) {
        emit("room", id);
    }

    public void emit(String event, Object... args) {
        socket().emit(event, args);
    }

    public void on(String event, Emitter.Listener listener) {
        socket().on(event, listener);
    }

    public void off(String event) {
        socket().off(event);
    }

    /** Removes only the given listener, leaving other screens' listeners on the same event. */
    public void off(String event, Emitter.Listener listener) {
        socket().off(event, listener);
    }
}
