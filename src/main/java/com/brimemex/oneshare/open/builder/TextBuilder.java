/*
 * Text-type builder: ShareHelper.text uses mText as the whole body for this type, followed by any
 * links.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;

/**
 * Text share: the text set with setText.
 */
public class TextBuilder extends AbstractOneShareBuilder {

    public TextBuilder(int platformId, IOneShareCallback callback) {
        super(platformId, callback, CONTENT_TEXT);
    }
}
