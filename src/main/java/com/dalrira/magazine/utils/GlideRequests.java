/*
 * RequestManager subclass whose methods return GlideRequest builders and GlideRequests in place of
 * the base Glide types, so that a chain started from it keeps the typed options API. Most methods
 * call the superclass and cast its result. The as method instead builds the GlideRequest itself.
 * Because the superclass creates its builders through as, the casts in the other as and load
 * methods hold. setRequestOptions wraps any plain RequestOptions in a GlideOptions before storing
 * it, so the defaults this manager passes to its requests are GlideOptions.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    /**
     * @param glide                  Glide instance
     * @param lifecycle              lifecycle the requests are bound to
     * @param requestManagerTreeNode request manager tree node
     * @param context                context of the requests
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
        // The Lifecycle lets the superclass start, pause and clear this manager's requests
        // together with the host component.
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * Merges the given options into the existing defaults rather than replacing them, and returns
     * this manager under its own type.
     */
    @NonNull
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * Replaces the defaults outright; the superclass stores them through setRequestOptions below,
     * which wraps them as GlideOptions.
     */
    @NonNull
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * The listener is attached to each request this manager starts afterwards.
     */
    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    //region overrides narrowing the return type to GlideRequest
    /**
     * See {@link RequestManager#asBitmap()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // Raw cast: the superclass object is a GlideRequest because it is created through the as
        // override below.
        return (GlideRequest) super.asBitmap();
    }


    /**
     * See {@link RequestManager#asGif()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest) super.asGif();
    }

    /**
     * See {@link RequestManager#asDrawable()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    /**
     * See {@link RequestManager#load(Bitmap)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest) super.load(bitmap);
    }

    /**
     * See {@link RequestManager#load(Drawable)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }

    /**
     * See {@link RequestManager#load(String)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        // A null string is accepted; that load then shows the fallback or error drawable.
        return (GlideRequest) super.load(string);
    }

    /**
     * See {@link RequestManager#load(Uri)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    /**
     * See {@link RequestManager#load(File)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest) super.load(file);
    }

    /**
     * See {@link RequestManager#load(Integer)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // The Integer is a resource id, either drawable or raw, as its annotations state.
        return (GlideRequest) super.load(resourceId);
    }

    /**
     * See {@link RequestManager#load(URL)}.
     */
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest) super.load(url);
    }

    /**
     * See {@link RequestManager#load(byte[])}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequest) super.load(bytes);
    }

    /**
     * See {@link RequestManager#load(Object)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object object) {
        return (GlideRequest) super.load(object);
    }

    /**
     * See {@link RequestManager#downloadOnly()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        // Returns a File-typed request that fetches the source into the disk cache without
        // decoding it.
        return (GlideRequest) super.downloadOnly();
    }

    /**
     * See {@link RequestManager#download(Object)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest) super.download(model);
    }

    /**
     * See {@link RequestManager#as(Class)}.
     */
    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builds the builder directly instead of calling the superclass, so every builder from
        // this manager is a GlideRequest. glide and context are fields inherited from the
        // superclass.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * See {@link RequestManager#asFile()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.asFile();
    }
    //endregion

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options not already of type GlideOptions are wrapped so every chained call returns GlideOptions.
        if (requestOptions instanceof GlideOptions) {
            // Already typed, so it is stored as it is.
            super.setRequestOptions(requestOptions);
        } else {
            // apply copies the plain options' settings onto a new GlideOptions; for example, a
            // RequestOptions with centerCrop becomes a GlideOptions with centerCrop.
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }

    }
}
