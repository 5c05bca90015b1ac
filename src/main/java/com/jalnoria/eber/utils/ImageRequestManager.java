/*
 * Glide RequestManager that hands out ImageRequestBuilder: as builds one directly with this
 * manager's Glide and context. asBitmap, asDrawable, asGif and the two load helpers go through
 * superclass methods that end in as, which is why their casts hold.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Default options are always stored as AppRequestOptions; other options are copied onto a
        // fresh one through apply.
        if(options instanceof AppRequestOptions){
            super.setRequestOptions(options);
        }else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }

    @Override
    public ImageRequestBuilder as(Class type) {
        return new ImageRequestBuilder(glide, this, type, context);
    }

    @Override
    public ImageRequestBuilder asBitmap() {
        return (ImageRequestBuilder)super.asBitmap();
    }

    @Override
    public ImageRequestBuilder asDrawable() {
        return (ImageRequestBuilder)super.asDrawable();
    }

    @Override
    public ImageRequestBuilder asGif() {
        return (ImageRequestBuilder) super.asGif();
    }

    /**
     * Glide's load starts from asDrawable, so both helpers produce Drawable requests.
     */
    public ImageRequestBuilder loadFromUri(Uri uri) {
        return (ImageRequestBuilder) super.load(uri);
    }

    public ImageRequestBuilder loadFromPath(String string) {
        return (ImageRequestBuilder) super.load(string);
    }
}
