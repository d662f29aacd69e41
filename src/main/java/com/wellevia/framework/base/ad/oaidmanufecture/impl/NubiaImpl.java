/*
 * Asks a content provider for the OAID through ContentProviderClient.call and reads the returned
 * Bundle. Code 0 means success, with the ID under id; any other code is a failure carrying the
 * message.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.wellevia.framework.base.ad.OaidProviderBase;

public class NubiaImpl extends OaidProviderBase {
    @Override
    public String getName() {
        return "Nubia";
    }

    @Override
    protected void fetchOaid() throws Exception {
        Uri uri = Uri.parse("content://cn.nubia.identity/identity");
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        if (client == null) {
            fail("Nubia content provider is unavailable");
            return;
        }
        Bundle result;
        try {
            result = client.call("getOAID", null, null);
        } finally {
            // close replaced release at API 24. The client is let go here even when call throws,
            // and before the Bundle is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                client.close();
            } else {
                client.release();
            }
        }
        if (result == null) {
            fail("Nubia result is null");
            return;
        }
        // A missing code defaults to -1, so a Bundle without one is treated as a failure.
        int code = result.getInt("code", -1);
        if (code != 0) {
            String message = result.getString("message", "unknown");
            fail("Nubia getOAID failed: " + message);
            return;
        }
        // A success without an id key reports an empty string.
        String oaid = result.getString("id", "");
        succeed(oaid);
    }
}
