/*
 * Response type whose data object carries one integer field, mapped from the JSON key "ttl".
 */
package com.obbedex.services.external.hex;

public class TtlResponse extends BaseResponse {

    @JsonField("data")
    @Expose2
    public TtlData data;

    public static class TtlData {

        @JsonField("ttl")
        @Expose2
        public int ttl;
    }
}
