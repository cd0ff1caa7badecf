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

import com.bumptech.glide.c_2;
import com.bumptech.glide.g;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.l;
import com.bumptech.glide.request.e;
import com.bumptech.glide.request.f;

import java.io.File;
import java.net.URL;

public class GlideRequests extends g {

    @Override
    @CheckResult
    @NonNull
    public Object load(@Nullable Bitmap bitmap) {
        // These overloads are declared to return Object, while the numbered load methods return
        // GlideRequest<Drawable>. Callers that chain options call the numbered method directly, as
        // ImageLoader does with load_4.
        return load_2(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public Object load(@Nullable Drawable drawable) {
        return load_3(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public Object load(@Nullable Uri uri) {
        return load_5(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public Object load(@Nullable File file) {
        return load_6(file);
    }

    @Override
    @CheckResult
    @NonNull
    public Object load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // The id may be a drawable or a raw resource, as annotated, and may be null.
        return load_7(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public Object load(@Nullable Object object) {
        return load_10(object);
    }

    @Override
    @CheckResult
    @NonNull
    public Object load(@Nullable String string) {
        return load_4(string);
    }

    @Override
    @Deprecated
    @CheckResult
    public Object load(@Nullable URL url) {
        // Deprecated, matching load_8, which it forwards to.
        return load_8(url);
    }

    @Override
    @CheckResult
    @NonNull
    public Object load(@Nullable byte[] bytes) {
        return load_9(bytes);
    }

    /**
     * @param glide                  Glide instance
     * @param lifecycle              lifecycle the requests are bound to
     * @param requestManagerTreeNode request manager tree node
     * @param context                context of the requests
     */
    public GlideRequests(@NonNull c_2 glide, @NonNull h lifecycle, @NonNull l requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @NonNull
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull f requestOptions) {
        // Synchronized on this instance, so concurrent default-option updates made through this
        // method or setDefaultRequestOptions on the same GlideRequests are serialized.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull f requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(e<Object> listener) {
        // Unlike the two methods above, this one is not synchronized here.
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    //region overrides narrowing the return type to GlideRequest
    /**
     * See {@link g#asBitmap()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // This unchecked cast succeeds only if the superclass builds its requests through the
        // as(Class) override below. The same holds for every other cast in this region.
        return (GlideRequest) super.asBitmap();
    }


    /**
     * See {@link g#asGif()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest) super.asGif();
    }

    /**
     * See {@link g#asDrawable()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    /**
     * See {@link g#load_2(Bitmap)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_2(@Nullable Bitmap bitmap) {
        return (GlideRequest) super.load_2(bitmap);
    }

    /**
     * See {@link g#load_3(Drawable)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_3(@Nullable Drawable drawable) {
        return (GlideRequest) super.load_3(drawable);
    }

    /**
     * See {@link g#load_4(String)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_4(@Nullable String string) {
        return (GlideRequest) super.load_4(string);
    }

    /**
     * See {@link g#load_5(Uri)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_5(@Nullable Uri uri) {
        return (GlideRequest) super.load_5(uri);
    }

    /**
     * See {@link g#load_6(File)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_6(@Nullable File file) {
        return (GlideRequest) super.load_6(file);
    }

    /**
     * See {@link g#load_7(Integer)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_7(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequest) super.load_7(resourceId);
    }

    /**
     * See {@link g#load_8(URL)}.
     */
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_8(@Nullable URL url) {
        return (GlideRequest) super.load_8(url);
    }

    /**
     * See {@link g#load_9(byte[])}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_9(@Nullable byte[] bytes) {
        return (GlideRequest) super.load_9(bytes);
    }

    /**
     * See {@link g#load_10(Object)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_10(@Nullable Object object) {
        return (GlideRequest) super.load_10(object);
    }

    /**
     * See {@link g#downloadOnly()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest) super.downloadOnly();
    }

    /**
     * See {@link g#download(Object)}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest) super.download(model);
    }

    /**
     * See {@link g#as(Class)}.
     */
    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // The GlideRequest is constructed directly so that the result really has that type. Each
        // call creates a new request.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * See {@link g#asFile()}.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.asFile();
    }
    //endregion

    @Override
    protected void setRequestOptions(@NonNull f requestOptions) {
        // Options not already of type GlideOptions are wrapped so every chained call returns GlideOptions.
        if (requestOptions instanceof GlideOptions) {
            // Options that are already GlideOptions are stored as given, without a copy.
            super.setRequestOptions(requestOptions);
        } else {
            // For any other type, a new GlideOptions built from the argument is stored instead of
            // the argument itself.
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }

    }
}
