/*
 * Image-type builder whose with* methods return ImageBuilder, so chains keep the subclass type.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;

import java.util.List;

/**
 * Image share, optionally with a link and, for TapTap, several local images.
 */
public class ImageBuilder extends AbstractOneShareBuilder {

    public ImageBuilder(int platformId, IOneShareCallback callback) {
        super(platformId, callback, CONTENT_IMAGE);
    }

    /**
     * @param image a Bitmap, a local path or an http(s) URL
     */
    public ImageBuilder withImagePath(Object image) {
        // Goes through setImage, which puts the value into the bitmap, web path or local path
        // field.
        setImage(image);
        return this;
    }

    public ImageBuilder withOnlyShareImage(boolean onlyShareImage) {
        this.mOnlyShareImage = onlyShareImage;
        return this;
    }

    public ImageBuilder withImagePathArrayList(List<String> pathList) {
        // Keeps the caller's list reference, not a copy.
        this.mPathList = pathList;
        return this;
    }

    public ImageBuilder withUrl(String url) {
        // ShareHelper.text appends this link after the description or text.
        this.mWebUrl = url;
        return this;
    }
}
