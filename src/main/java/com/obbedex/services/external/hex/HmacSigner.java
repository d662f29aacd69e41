/*
 * Computes the HMAC-SHA256 of data's UTF-8 bytes under key's UTF-8 bytes and turns the digest into
 * hex with ByteUtils.bytesToHex.
 */
package com.obbedex.services.external.hex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付请求签名：HMAC-SHA256，结果为小写十六进制。
 */
public class HmacSigner {

    public static String sign(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        return ByteUtils.bytesToHex(mac.doFinal(data.getBytes("UTF-8")));
    }
}
