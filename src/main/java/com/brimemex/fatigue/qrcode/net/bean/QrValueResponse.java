/*
 * Gson model of a response whose result object holds a single qrValue string, which QrValueApi
 * reads and passes on to its callback.
 */
package com.brimemex.fatigue.qrcode.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QrValueResponse extends BaseResponseCommon {
    @Expose
    @SerializedName("result")
    private QrValue result;

    public QrValue getResult() {
        return result;
    }

    /**
     * Offers only a getter, so its value can only come from parsing.
     */
    public static class QrValue {

        @Expose
        @SerializedName("qrValue")
        private String qrValue;

        public String getQrValue() {
            return qrValue;
        }
    }
}
