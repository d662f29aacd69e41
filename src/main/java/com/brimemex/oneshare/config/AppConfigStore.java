/*
 * Parses a JSON asset file with Gson into a map from platform name to ShareProvider, and keeps the
 * last result for getConfig.
 */
package com.brimemex.oneshare.config;

import android.content.Context;

import com.brimemex.oneshare.core.ShareProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads the share config shipped in the app's assets. The config is plain JSON, so the app key is
 * not needed to read it.
 */
public class AppConfigStore implements ConfigStore {
    private final Context context;
    private Map<String, ShareProvider> config;

    public AppConfigStore(Context context, String appKey) {
        // Keeps the application context, so the store does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void load(String fileName) throws Exception {
        // Both streams close on exit. A missing asset or bad JSON throws out of load and leaves
        // config unchanged.
        try (InputStream in = context.getAssets().open(fileName);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass keeps the generic Map type, which Gson needs in
            // order to build ShareProvider values.
            config = new Gson().fromJson(reader, new TypeToken<Map<String, ShareProvider>>() {
            }.getType());
        }
    }

    @Override
    public Map<String, ShareProvider> getConfig() {
        return config;
    }
}
