/*
 * Looks up resource ids by type and name through Resources.getIdentifier, using an application
 * context and package name kept in static fields. init binds them once, later init calls leave an
 * existing binding alone, and release clears it so the next init binds afresh.
 */
package com.obbedex.services.activity;

import android.content.Context;

import com.obbedex.services.external.hex.Logger;

public class ResourceIds {
    private static String packageName;
    private static Context appContext;
    private static ResourceIds instance;

    private ResourceIds(Context context) {
        if (context != null) {
            bindContext(context);
        }
    }

    /**
     * Before init or after release appContext is null, and the resulting exception is logged and
     * turned into 0; getIdentifier also returns 0 when no resource matches.
     */
    public static final int getResourceId(String type, String name) {
        int identifier;
        try {
            identifier = appContext.getResources().getIdentifier(name, type, packageName);
        } catch (Exception e) {
            Logger.error(e);
            identifier = 0;
        }
        return identifier;
    }

    public static void release() {
        synchronized (ResourceIds.class) {
            instance = null;
            appContext = null;
            packageName = null;
        }
    }

    /**
     * Synchronized with release so a concurrent release cannot clear instance between the null
     * check and the bind.
     */
    public static void init(Context context) {
        synchronized (ResourceIds.class) {
            if (instance == null) {
                instance = new ResourceIds(context);
            } else {
                instance.bindContext(context);
            }
        }
    }

    /**
     * Rebinds only when either field is null, so the first context's application context and
     * package stay in use until release.
     */
    private void bindContext(Context context) {
        if (context != null && (appContext == null || packageName == null)) {
            appContext = context.getApplicationContext();
            packageName = context.getPackageName();
        }
    }
}
