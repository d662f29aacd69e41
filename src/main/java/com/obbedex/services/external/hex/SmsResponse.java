package com.obbedex.services.external.hex;

/**
 * Reply of an SMS send or a feedback submit; the caller shows msg.
 */
public class SmsResponse extends BaseResponse {
}
