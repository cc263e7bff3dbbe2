/*
 * A Glide bitmap request whose option setters are overridden only to narrow their return type, so
 * a chain such as loadUrl(u).priority(p).override(w, h) stays an ImageRequest. Every setter
 * delegates to RequestBuilder and casts the result, which relies on RequestBuilder returning an
 * ImageRequest instance. Requests come from AppGlideRequests.imageRequest, which passes its own
 * manager.
 */
package com.velbevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * A Glide request that decodes a picture as a bitmap, with the options the app sets kept in this
 * type so that they chain.
 */
public class ImageRequest extends RequestBuilder<Bitmap> {

    ImageRequest(Glide glide, RequestManager requestManager, Context context) {
        super(glide, requestManager, Bitmap.class, context);
        // Restricts decoding to Bitmap resources, so Glide does not pick a decoder for another
        // resource type such as an animated drawable.
        apply(RequestOptions.decodeTypeOf(Bitmap.class));
    }

    public ImageRequest loadUri(Uri uri) {
        // The Uri is the model Glide loads; the cast narrows the RequestBuilder that load returns.
        return (ImageRequest) load(uri);
    }

    public ImageRequest loadUrl(String url) {
        // The URL string is the model; Glide resolves it through its registered loaders.
        return (ImageRequest) load(url);
    }

    @Override
    public ImageRequest priority(Priority priority) {
        return (ImageRequest) super.priority(priority);
    }

    @Override
    public ImageRequest signature(Key signature) {
        return (ImageRequest) super.signature(signature);
    }

    @Override
    public ImageRequest override(int width, int height) {
        // Width and height are the target size in pixels that Glide decodes and scales to instead
        // of the view's size.
        return (ImageRequest) super.override(width, height);
    }

    @Override
    public ImageRequest skipMemoryCache(boolean skip) {
        return (ImageRequest) super.skipMemoryCache(skip);
    }

    @Override
    public ImageRequest transform(Transformation<Bitmap> transformation) {
        // The transformation runs on the decoded bitmap before it is cached and shown.
        return (ImageRequest) super.transform(transformation);
    }

    @Override
    public ImageRequest listener(RequestListener<Bitmap> listener) {
        return (ImageRequest) super.listener(listener);
    }

    @Override
    public ImageRequest thumbnail(RequestBuilder<Bitmap> thumbnailRequest) {
        return (ImageRequest) super.thumbnail(thumbnailRequest);
    }
}
