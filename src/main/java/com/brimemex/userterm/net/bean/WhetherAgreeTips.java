/*
 * Gson model of the tips check reply, nested as result, then status and tipsConfig, then the two
 * dialog texts.
 */
package com.brimemex.userterm.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.google.gson.annotations.SerializedName;

/**
 * /newapi/tips/check 的响应：status 非0表示无需弹窗，为0时 tipsConfig 为弹窗内容
 */
public class WhetherAgreeTips extends BaseResponseCommon {
    /**
     * Null when the reply has no "result" field, since Gson leaves absent fields unset.
     */
    @SerializedName("result")
    private WhetherAgreeTipsBean result;

    public WhetherAgreeTipsBean getResult() {
        return result;
    }

    public static class WhetherAgreeTipsBean {
        /**
         * Boxed, so a missing status is null; comparing it directly with an int such as 0 unboxes
         * it and throws NullPointerException.
         */
        @SerializedName("status")
        private Integer status;
        /**
         * Null when the reply omits it, so check it before reading either text.
         */
        @SerializedName("tipsConfig")
        private TipsConfigBean tipsConfig;

        public Integer getStatus() {
            return status;
        }

        public TipsConfigBean getTipsConfig() {
            return tipsConfig;
        }

        public static class TipsConfigBean {
            // 协议弹窗内容
            @SerializedName("contentPart1")
            private String contentPart1;
            // 不同意后的二次提示内容
            @SerializedName("contentPart2")
            private String contentPart2;

            public String getContentPart1() {
                return contentPart1;
            }

            /**
             * The setters let the texts be replaced after parsing.
             */
            public void setContentPart1(String contentPart1) {
                this.contentPart1 = contentPart1;
            }

            public String getContentPart2() {
                return contentPart2;
            }

            public void setContentPart2(String contentPart2) {
                this.contentPart2 = contentPart2;
            }
        }
    }
}
