package com.obbedex.services.external.hex;

import android.net.Uri;

/**
 * A pay command from a web page (mumu_sdk://pay?...), handed to the page's host. The order
 * parameters are the query parameters of uri.
 */
public class PayRequest {
    public final Uri uri;

    public PayRequest(Uri uri) {
        this.uri = uri;
    }
}
