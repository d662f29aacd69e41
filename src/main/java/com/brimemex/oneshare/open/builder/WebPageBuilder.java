/*
 * Web-page builder: withUrl sets the link, and withThumb sends the thumbnail through setImage into
 * the same fields an image share uses.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;

/**
 * Web page share: the link with a thumbnail, which takes the image fields.
 */
public class WebPageBuilder extends AbstractOneShareBuilder {

    public WebPageBuilder(int platformId, IOneShareCallback callback) {
        super(platformId, callback, CONTENT_WEB_PAGE);
    }

    /**
     * ShareHelper.text appends this URL after the description.
     */
    public WebPageBuilder withUrl(String url) {
        this.mWebUrl = url;
        return this;
    }

    /**
     * @param thumb a Bitmap, a local path or an http(s) URL
     */
    public WebPageBuilder withThumb(Object thumb) {
        setImage(thumb);
        return this;
    }
}
