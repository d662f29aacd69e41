/*
 * Gson model of a response whose result object describes a scanned QR code: an app name, a type
 * and a token. Each field is marked with @Expose and @SerializedName with its JSON key, so the
 * Java field names can change without breaking parsing. isNormalType checks the type against a
 * fixed code.
 */
package com.brimemex.fatigue.qrcode.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QrInfoResponse extends BaseResponseCommon {
    @Expose
    @SerializedName("result")
    private QrInfo result;

    public QrInfo getResult() {
        return result;
    }

    public static class QrInfo {

        @Expose
        @SerializedName("appName")
        private String appName;

        @Expose
        @SerializedName("qrType")
        private String qrType;

        @Expose
        @SerializedName("token")
        private String token;

        /**
         * Type code that isNormalType treats as the normal QR type.
         */
        private final String defaultType = "0";

        public QrInfo() {

        }

        public String getAppName() {
            return appName;
        }

        public String getQrType() {
            return qrType;
        }

        public String getToken() {
            return token;
        }

        /**
         * The comparison starts from the constant, so a null or missing qrType gives false rather
         * than an exception; for example "0" gives true and "1" gives false.
         */
        public boolean isNormalType() {
            return defaultType.equals(qrType);
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setQrType(String qrType) {
            this.qrType = qrType;
        }
    }
}
