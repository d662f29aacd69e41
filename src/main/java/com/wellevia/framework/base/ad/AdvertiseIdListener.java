/*
 * Defines the callback through which advertising-ID results reach callers, together with the
 * result value that the handler, tasks and providers pass around.
 */
package com.wellevia.framework.base.ad;

public interface AdvertiseIdListener {
    void onResult(AdvertiseIdResult result);

    class AdvertiseIdResult {
        private boolean isSuccess;
        private String advertiseID;
        private String errorMsg;
        private String source; // 记录是哪个提供者返回的数据

        /**
         * Arguments run source, success flag, ID, error message; failures built by
         * AdvertiseIdHandler.errorResult carry an empty ID.
         */
        public AdvertiseIdResult(String source, boolean isSuccess, String advertiseID,
                                    String errorMsg) {
            this.source = source;
            this.isSuccess = isSuccess;
            this.advertiseID = advertiseID;
            this.errorMsg = errorMsg;
        }

        public String getAdvertiseID() {
            return advertiseID;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getSource() {
            return source;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        @Override
        public String toString() {
            // The raw ID is part of this text, so logging a result prints the ID itself.
            return "AdvertiseIdResult{" +
                    "source='" + source + '\'' +
                    ", isSuccess=" + isSuccess +
                    ", advertiseID='" + advertiseID + '\'' +
                    ", errorMsg='" + errorMsg + '\'' +
                    '}';
        }
    }
}
