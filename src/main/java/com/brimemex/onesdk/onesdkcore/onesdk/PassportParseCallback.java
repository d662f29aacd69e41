/*
 * Wraps a listener so that a successful result is reduced to the showWmPassport value from its
 * JSON payload, while failures pass through untouched.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;

import org.json.JSONObject;

class PassportParseCallback implements IOneSDKListener {

    final OneSDKAPIAdvanced advanced;
    final IOneSDKListener listener;

    PassportParseCallback(OneSDKAPIAdvanced advanced, IOneSDKListener listener) {
        this.advanced = advanced;
        this.listener = listener;
    }

    @Override
    public void onOneSDKListenerCallBack(int retCode, String extraJson) {
        // With no listener nothing is delivered and the JSON is not parsed.
        if (null == listener) {
            return;
        }

        if (0 != retCode) {
            listener.onOneSDKListenerCallBack(retCode, extraJson);
            return;
        }

        // Starts empty because the finally block reports success whatever parsing does:
        // {"showWmPassport":"1"} yields (0, "1"), while a missing key or unparseable text yields
        // (0, "").
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            if (jsonObject.has("showWmPassport")) {
                result = jsonObject.getString("showWmPassport");
            }
            if (null == result) {
                result = "";
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            listener.onOneSDKListenerCallBack(retCode, result);
        }
    }
}
