package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message as stored under the trip in the realtime database; needs the public no-arg
 * constructor the database mapper uses.
 */
public class Message {
    /**
     * Nothing in this class sets it after construction, so a message built here stays unread
     * (false).
     */
    @SerializedName("is_read")
    private boolean is_read;
    @SerializedName("type")
    private int type;
    @SerializedName("message")
    private String message;

    public Message() {
    }

    /**
     * Builds an outgoing message from its text and type.
     */
    public Message(String message, int type) {
        this.message = message;
        this.type = type;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
