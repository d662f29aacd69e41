/*
 * Adapts a listener the same way as its sibling: a non-zero code and its payload are forwarded
 * unchanged, and code 0 is turned into the showWmPassport string.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;

import org.json.JSONObject;

class PassportParseSafeCallback implements IOneSDKListener {
    final OneSDKAPIAdvanced advanced;
    final IOneSDKListener listener;

    PassportParseSafeCallback(OneSDKAPIAdvanced advanced, IOneSDKListener listener) {
        this.advanced = advanced;
        this.listener = listener;
    }

    @Override
    public void onOneSDKListenerCallBack(int retCode, String extraJson) {
        if (0 != retCode) {
            listener.onOneSDKListenerCallBack(retCode, extraJson);
            return;
        }

        // Starts empty so a missing key or a parse failure still reports (0, "") from the finally
        // block, while {"showWmPassport":"abc"} reports (0, "abc").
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
