package com.jalnoria.eber.models.datamodels;

import kd.c_2;

/**
 * Plain holder with getters only, so fields keep whatever values they were populated with.
 */
public class Duration {
    @c_2("text")
    private String text;
    /**
     * A primitive int reads 0 when never set, the same as a real zero.
     */
    @c_2("value")
    private int value;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
