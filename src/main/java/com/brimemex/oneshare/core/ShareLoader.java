/*
 * Keeps the provider map passed to init and builds share handlers by reflection, handing each new
 * handler the calling activity and that map.
 */
package com.brimemex.oneshare.core;

import android.app.Activity;

import java.util.Map;

public class ShareLoader {
    public static interface ShareHandler {
        public void init(Activity activity, Map<String, ShareProvider> providers);
    }

    /**
     * Set only by init; createHandler passes whatever is stored, which is null if init has not
     * run.
     */
    private static Map<String, ShareProvider> handlers;

    /**
     * cl needs a public no-argument constructor, and init runs before the handler is returned, so
     * callers can use it at once.
     */
    public static <T extends ShareHandler> T createHandler(Class<T> cl, Activity activity) {
        ShareHandler ins = null;
        try {
            ins = cl.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        assert (ins != null);
        ins.init(activity, handlers);
        return (T) ins;
    }

    public static void init(Map<String, ShareProvider> hdls) {
        handlers = hdls;

        // Sets the Tencent SDK permission flag by reflection when the SDK is present
        try{
            Class<?> clas = Class.forName("com.tencent.tauth.Tencent");
            // The static method is called with a null receiver and true; any failure, including
            // the class being absent, is only printed.
            clas.getDeclaredMethod("setIsPermissionGranted", java.lang.Boolean.TYPE).invoke(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
