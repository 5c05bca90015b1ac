package com.jalnoria.eber.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's type for default Glide options, set on every ImageRequestManager.
 */
public class AppRequestOptions extends RequestOptions {
}
