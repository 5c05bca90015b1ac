package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Every override only narrows the return type to ImageRequestBuilder so chained calls keep this
 * type; each cast holds only because the superclass returns the same instance or a clone of it.
 */
public class ImageRequestBuilder extends RequestBuilder {
    /**
     * Package-private, so instances come from ImageRequestManager.l, which passes its own Glide,
     * context and itself.
     */
    ImageRequestBuilder(Glide glide1, RequestManager requestManager, Class class1, Context context) {
        super(glide1, requestManager, class1, context);
    }

    @Override
    public ImageRequestBuilder s0(RequestListener requestListener) {
        return (ImageRequestBuilder) super.s0(requestListener);
    }

    @Override
    public ImageRequestBuilder a(BaseRequestOptions requestOptions) {
        return (ImageRequestBuilder) super.a(requestOptions);
    }

    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public ImageRequestBuilder d(Class decodeClass) {
        return (ImageRequestBuilder) super.d(decodeClass);
    }

    @Override
    public ImageRequestBuilder e(q4.j_2 diskCacheStrategy) {
        return (ImageRequestBuilder) super.e(diskCacheStrategy);
    }

    /**
     * Renamed wrapper around g; it adds nothing beyond the cast.
     */
    public ImageRequestBuilder asBitmapOnly() {
        return (ImageRequestBuilder) super.g();
    }

    @Override
    public ImageRequestBuilder h(x4.o_2 downsampleStrategy) {
        return (ImageRequestBuilder) super.h(downsampleStrategy);
    }

    @Override
    public ImageRequestBuilder i(int placeholderId) {
        return (ImageRequestBuilder) super.i(placeholderId);
    }

    @Override
    public ImageRequestBuilder j(int fallbackId) {
        return (ImageRequestBuilder) super.j(fallbackId);
    }

    @Override
    public ImageRequestBuilder k(Drawable errorDrawable) {
        return (ImageRequestBuilder)super.k(errorDrawable);
    }

    /**
     * Renamed wrapper around l; it adds nothing beyond the cast.
     */
    public ImageRequestBuilder asDrawableOnly(){
        return (ImageRequestBuilder) super.l();
    }

    @Override
    public ImageRequestBuilder G0(RequestListener requestListener) {
        return (ImageRequestBuilder) super.G0(requestListener);
    }

    @Override
    public ImageRequestBuilder H0(Uri resourceUri) {
        return (ImageRequestBuilder) super.H0(resourceUri);
    }

    /**
     * Forwards to I0 with a resource id as the load model; the name does not change what I0 does.
     */
    public ImageRequestBuilder placeholderResource(Integer resourceId) {
        return (ImageRequestBuilder) super.I0(resourceId);
    }

    @Override
    public ImageRequestBuilder J0(Object model) {
        return (ImageRequestBuilder) super.J0(model);
    }

    @Override
    public ImageRequestBuilder K0(String url) {
        return (ImageRequestBuilder) super.K0(url);
    }

    @Override
    public ImageRequestBuilder T(){
        return (ImageRequestBuilder) super.T();
    }

    @Override
    public ImageRequestBuilder U() {
        return (ImageRequestBuilder) super.U();
    }

    @Override
    public ImageRequestBuilder V() {
        return (ImageRequestBuilder) super.V();
    }

    @Override
    public ImageRequestBuilder W() {
        return (ImageRequestBuilder) super.W();
    }

    @Override
    public ImageRequestBuilder Z(int width, int height) {
        return (ImageRequestBuilder) super.Z(width, height);
    }

    @Override
    public ImageRequestBuilder a0(int size) {
        return (ImageRequestBuilder)super.a0(size);
    }

    @Override
    public ImageRequestBuilder b0(Drawable drawable) {
        return (ImageRequestBuilder)super.b0(drawable);
    }

    @Override
    public ImageRequestBuilder c0(Priority priority) {
        return (ImageRequestBuilder)super.c0(priority);
    }

    @Override
    public ImageRequestBuilder i0(o4.g_2 option, Object value) {
        return (ImageRequestBuilder) super.i0(option, value);
    }

    @Override
    public ImageRequestBuilder j0(o4.f_2 key) {
        return (ImageRequestBuilder) super.j0(key);
    }

    /**
     * The multiplier is passed through unchecked; any range rule is left to the superclass.
     */
    @Override
    public ImageRequestBuilder k0(float sizeMultiplier) {
        return (ImageRequestBuilder) super.k0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder l0(boolean skipCache) {
        return (ImageRequestBuilder) super.l0(skipCache);
    }

    @Override
    public ImageRequestBuilder m0(Resources.Theme theme) {
        return (ImageRequestBuilder) super.m0(theme);
    }

    @Override
    public ImageRequestBuilder o0(o4.l_2 transformation) {
        return (ImageRequestBuilder) super.o0(transformation);
    }

    @Override
    public ImageRequestBuilder r0(boolean isTransitionEnabled) {
        return (ImageRequestBuilder) super.r0(isTransitionEnabled);
    }
}
