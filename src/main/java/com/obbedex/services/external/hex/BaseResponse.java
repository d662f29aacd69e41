/*
 * Base of the server reply classes, holding the fields every reply shares, with isSuccess as the
 * one check on code.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * Common reply envelope: every server reply carries code and msg. url is the page a reply points
 * to, e.g. the verify page of a 3001 reply. Subclasses keep a public no-arg constructor, since
 * JsonHelper re-creates them from their class.
 */
public class BaseResponse implements Serializable {

    @Expose2
    @JsonKey("code")
    public int code;

    @Expose2
    @JsonKey("msg")
    public String msg;

    @Expose2
    @JsonKey("url")
    public String url;

    public BaseResponse() {
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only an exact match counts as success. code stays 0 until deserialisation fills it.
     */
    public boolean isSuccess() {
        return code == ApiCallback.API_SUCCESS;
    }
}
