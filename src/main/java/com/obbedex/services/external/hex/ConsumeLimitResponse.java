/*
 * Reply of the limit check, with its one field nested inside a data object.
 */
package com.obbedex.services.external.hex;

/**
 * Reply of the consume-limit check. An empty notice means the payment is allowed.
 */
public class ConsumeLimitResponse extends BaseResponse {

    @Expose2
    @JsonKey("data")
    private LimitData data = new LimitData();

    public LimitData getData() {
        return data;
    }

    public static class LimitData {
        @Expose2
        @JsonKey("notice")
        private String notice;

        public String getNotice() {
            return notice;
        }
    }
}
