package com.jalnoria.eber.utils;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Keeps every request built here typed as ImageRequestBuilder and every default option set as
 * AppRequestOptions.
 */
public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle connectivityMonitor, RequestManagerTreeNode treeNode, Context context) {
        super(glide, connectivityMonitor, treeNode, context);
    }

    @Override
    protected void A(RequestOptions options) {
        if(options instanceof AppRequestOptions){
            super.A(options);
        }else {
            super.A(new AppRequestOptions().a(options));
        }
    }

    @Override
    public ImageRequestBuilder l(Class type) {
        return new ImageRequestBuilder(a, this, type, b);
    }

    @Override
    public ImageRequestBuilder m() {
        return (ImageRequestBuilder)super.m();
    }

    @Override
    public ImageRequestBuilder n() {
        return (ImageRequestBuilder)super.n();
    }

    /**
     * Renamed wrapper around o; it adds nothing beyond the cast.
     */
    public ImageRequestBuilder asGifRequest() {
        return (ImageRequestBuilder) super.o();
    }

    public ImageRequestBuilder loadFromUri(Uri uri) {
        return (ImageRequestBuilder) super.u(uri);
    }

    public ImageRequestBuilder loadFromPath(String string) {
        return (ImageRequestBuilder) super.v(string);
    }
}
