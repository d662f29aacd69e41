/*
 * A response model holding a list of WebToken entries, each one a domain with its full cookie
 * line, for any number of domains.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * Reply of the web token request: one cookie line (all) per web domain, synced into the WebView
 * cookie store so the SDK's web pages are logged in.
 */
public class WebTokenResponse extends BaseResponse {

    @SerializedName2("web_tokens")
    @Expose2
    public ArrayList<WebToken> web_tokens;

    public static class WebToken {
        @SerializedName2("all")
        @Expose2
        public String all;

        @SerializedName2("domain")
        @Expose2
        public String domain;
    }
}
