/*
 * Gson-mapped response whose result object carries an on/off switch, an app id and an app key.
 * getResult stays null when the JSON has no "result" object.
 */
package com.brimemex.fatigue.ace.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AceResultResponse extends BaseResponseCommon {
    @SerializedName("result")
    @Expose
    private AceResult result;

    public AceResult getResult() {
        return result;
    }

    /**
     * Nested payload; getAceSwitch returns the raw int, while isAceEnabled turns it into a
     * boolean.
     */
    public static class AceResult {
        @SerializedName("aceSwitch")
        @Expose
        private int aceSwitch;
        @SerializedName("aceAppId")
        @Expose
        private int aceAppId;
        @SerializedName("aceAppKey")
        @Expose
        private String aceAppKey;
        private final int version = 1;

        public int getAceAppId() {
            return aceAppId;
        }

        public String getAceAppKey() {
            return aceAppKey;
        }


        //aceSwitch	int	0：关闭 1：打开 （默认关闭 若该字段为空默认为0）
        public int getAceSwitch() {
            return aceSwitch;
        }

        /**
         * True only when aceSwitch equals the constant 1, so 0 or any other value, such as 2,
         * reads as disabled.
         */
        public boolean isAceEnabled() {
            return aceSwitch == version;
        }
    }
}
