package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

/**
 * Inside the host process a package context answers getApplicationContext() with the host's
 * application (or null). This wrapper stands as the application context of the magazine package
 * there, so singletons keep the package's own resources and preferences.
 */
public class WrappedPackageContext extends ContextWrapper {

    private WrappedPackageContext(Context base) {
        super(base);
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    /**
     * The real application context when it belongs to the same package as context, otherwise
     * context wrapped.
     */
    public static Context createApplicationContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        if (app != null && TextUtils.equals(app.getPackageName(), context.getPackageName())) {
            return app;
        }
        return new WrappedPackageContext(context);
    }
}
