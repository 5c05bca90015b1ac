package com.jalnoria.eber.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

public class GlideHelper {

    /**
     * Glide's request manager for the context (tied to an activity's lifecycle when the context
     * is one); Glide builds every manager as an ImageRequestManager.
     */
    public static ImageRequestManager getGlideRequests(Context context) {
        // Glide.with throws IllegalArgumentException for an activity that is already destroyed.
        return (ImageRequestManager) Glide.with(context);
    }
}
