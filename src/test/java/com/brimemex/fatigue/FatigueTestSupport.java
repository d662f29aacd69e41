package com.brimemex.fatigue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brimemex.fatigue.net.DomainConfig;
import com.wellevia.framework.base.NetworkUtils;
import com.wellevia.sdkinfosync.internal.ConfigFileReader;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared by the fatigue and user-term tests. */
public final class FatigueTestSupport {

    private FatigueTestSupport() {
    }

    /** Points a domain list of the loaded oneSDKConfig.json ("fatigueDomain", "coreDomain") at urls, then reads the domains again. */
    public static void pointDomains(Context context, String name, String... urls) throws Exception {
        ConfigFileReader.loadConfigFile(context);
        ConfigFileReader.getConfig().getJSONObject("oneSdk").put(name, new JSONArray(urls));
        DomainConfig.initFatigueDomain(context);
    }

    /** Sets a private static field, e.g. an in-process "agreed" flag. */
    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** NetworkUtils keeps the first context's ConnectivityManager; it is rebuilt for this app. */
    public static void setOnline(Application app, boolean online) throws Exception {
        setStatic(NetworkUtils.class, "INSTANCE", null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        NetworkUtils.getInstance(app);
    }
}
