package com.dalrira.magazine.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide API: the same calls as {@link Glide}, typed to {@link GlideRequests}.
 */
public final class GlideApp {
    private GlideApp() {
    }

    /**
     * See {@link Glide#get(Context)}.
     */
    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * See {@link Glide#with(Context)}.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    /**
     * See {@link Glide#with(Activity)}.
     */
    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * See {@link Glide#with(Fragment)}.
     */
    @Deprecated
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
