/*
 * A response model with a single ticket string, filled from the reply's ticket key.
 */
package com.obbedex.services.external.hex;

/**
 * Reply of an identity check: a one-time ticket for the following sensitive change.
 */
public class Ticket extends BaseResponse {

    @Expose2
    @JsonKey("ticket")
    public String ticket;
}
