/*
 * Requests a QR value for a game and open id through PcLoginQrTask and hands the outcome to an
 * IScanResultCallback. Errors and failures both report a null value together with the task's
 * message, while success passes the parsed qrValue and the message. The same callback shape
 * therefore carries success and failure, and only the value argument distinguishes them.
 */
package com.brimemex.fatigue.qrcode.open;

import android.content.Context;

import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.qrcode.net.bean.QrValueResponse;
import com.brimemex.fatigue.task.PcLoginQrTask;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;

public class QrValueApi {

    public static void geQrCode(Context context, int gameId, String openId, final IScanResultCallback resultCallback) {
        PcLoginQrTask.create(context, gameId, openId, new ResultCallback<QrValueResponse>() {
            @Override
            public void onError(int status, String message) {
                Logger.error("QrValueApi", "onError: " + status + ", " + message);
                // A null callback is allowed; the outcome is then only logged.
                if (resultCallback != null) {
                    resultCallback.onScanResult(null, message);
                }
            }

            @Override
            public void onFail(int status, String message) {
                Logger.error("QrValueApi", "onFail: " + status + ", " + message);
                if (resultCallback != null) {
                    resultCallback.onScanResult(null, message);
                }
            }

            @Override
            public void onSuccess(QrValueResponse object, String message) {
                Logger.debug("QrValueApi", "onSuccess: " + GsonUtil2.toJson(object));
                if (resultCallback != null) {
                    // Requires a non-null result object in the parsed response; the qrValue inside
                    // may still be null and is passed through unchanged.
                    resultCallback.onScanResult(object.getResult().getQrValue(), message);
                }
            }
        }).execute();
    }
}
