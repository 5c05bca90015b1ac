/*
 * Glide RequestBuilder whose overrides each call the superclass and cast the result back, so a
 * chain such as load(url).placeholder(id).override(w, h) stays typed as ImageRequestBuilder
 * without casts at the call site. The casts rely on each superclass method returning this builder
 * or a clone of it, and any new override has to keep that pattern.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class ImageRequestBuilder extends RequestBuilder {
    /**
     * Package-private, so instances come from ImageRequestManager.as, which passes its own Glide,
     * context and itself.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder addListener(RequestListener requestListener) {
        // Adds to the listeners already set, whereas listener replaces them.
        return (ImageRequestBuilder) super.addListener(requestListener);
    }

    @Override
    public ImageRequestBuilder apply(BaseRequestOptions requestOptions) {
        // Merges the given options into this request; values set in them override earlier ones.
        return (ImageRequestBuilder) super.apply(requestOptions);
    }

    @Override
    public ImageRequestBuilder clone() {
        // Copies the builder, so a shared base request can be reused without being changed.
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public ImageRequestBuilder decode(Class decodeClass) {
        // Sets the resource class decoded before transcoding.
        return (ImageRequestBuilder) super.decode(decodeClass);
    }

    @Override
    public ImageRequestBuilder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // Controls which of the source and transformed data go to the disk cache.
        return (ImageRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder dontTransform() {
        // Clears every transformation set so far.
        return (ImageRequestBuilder) super.dontTransform();
    }

    @Override
    public ImageRequestBuilder downsample(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder) super.downsample(downsampleStrategy);
    }

    /**
     * Compression quality, 0 to 100, for resources Glide encodes into its cache.
     */
    @Override
    public ImageRequestBuilder encodeQuality(int quality) {
        return (ImageRequestBuilder) super.encodeQuality(quality);
    }

    @Override
    public ImageRequestBuilder error(int errorId) {
        // Resource shown when the load fails; the Drawable overload below does the same with an
        // instance.
        return (ImageRequestBuilder) super.error(errorId);
    }

    @Override
    public ImageRequestBuilder error(Drawable errorDrawable) {
        return (ImageRequestBuilder)super.error(errorDrawable);
    }

    @Override
    public ImageRequestBuilder fitCenter(){
        return (ImageRequestBuilder) super.fitCenter();
    }

    @Override
    public ImageRequestBuilder listener(RequestListener requestListener) {
        // Replaces all earlier listeners with this one.
        return (ImageRequestBuilder) super.listener(requestListener);
    }

    @Override
    public ImageRequestBuilder load(Uri resourceUri) {
        // Each load overload sets the model, and the last call wins.
        return (ImageRequestBuilder) super.load(resourceUri);
    }

    @Override
    public ImageRequestBuilder load(Integer resourceId) {
        return (ImageRequestBuilder) super.load(resourceId);
    }

    @Override
    public ImageRequestBuilder load(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    public ImageRequestBuilder load(String url) {
        return (ImageRequestBuilder) super.load(url);
    }

    @Override
    public ImageRequestBuilder optionalCenterCrop(){
        // The optional transforms are skipped for resource types they can't apply to, instead of
        // failing the load.
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder optionalCenterInside() {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public ImageRequestBuilder optionalCircleCrop() {
        return (ImageRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public ImageRequestBuilder optionalFitCenter() {
        return (ImageRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public ImageRequestBuilder override(int width, int height) {
        // Fixes the target size in pixels instead of measuring the view.
        return (ImageRequestBuilder) super.override(width, height);
    }

    @Override
    public ImageRequestBuilder placeholder(int placeholderId) {
        // Shown while the load runs.
        return (ImageRequestBuilder)super.placeholder(placeholderId);
    }

    @Override
    public ImageRequestBuilder placeholder(Drawable drawable) {
        return (ImageRequestBuilder)super.placeholder(drawable);
    }

    @Override
    public ImageRequestBuilder priority(Priority priority) {
        // Orders this load against others that are waiting.
        return (ImageRequestBuilder)super.priority(priority);
    }

    @Override
    public ImageRequestBuilder set(Option option, Object value) {
        // Sets one decode or encode option; the value must match the option's type.
        return (ImageRequestBuilder) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder signature(Key key) {
        // Becomes part of the cache key, so a changed key forces a fresh load of the same model.
        return (ImageRequestBuilder) super.signature(key);
    }

    @Override
    public ImageRequestBuilder sizeMultiplier(float sizeMultiplier) {
        // Scales the target size by a factor between 0 and 1; for example, 0.5 loads a 200x100
        // view at 100x50.
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder skipMemoryCache(boolean skipCache) {
        // true bypasses the memory cache for this load.
        return (ImageRequestBuilder) super.skipMemoryCache(skipCache);
    }

    @Override
    public ImageRequestBuilder theme(Resources.Theme theme) {
        return (ImageRequestBuilder) super.theme(theme);
    }

    @Override
    public ImageRequestBuilder transform(Transformation transformation) {
        // Applies this transformation, replacing earlier ones.
        return (ImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public ImageRequestBuilder useAnimationPool(boolean flag) {
        // Selects a separate thread pool for animated resources.
        return (ImageRequestBuilder) super.useAnimationPool(flag);
    }
}
