/*
 * Text builder that adds the three super-topic fields. Each setter returns this subclass, so it
 * can be chained straight after the constructor.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;

/**
 * Weibo super-topic text share: the super topic, its section and extra parameters.
 */
public class TextSuperGroupBuilder extends TextBuilder {

    public TextSuperGroupBuilder(int platformId, IOneShareCallback callback) {
        super(platformId, callback);
    }

    public TextSuperGroupBuilder withSgName(String sgName) {
        this.sgName = sgName;
        return this;
    }

    public TextSuperGroupBuilder withSecName(String secName) {
        this.secName = secName;
        return this;
    }

    /**
     * Stored as given; its format is not checked here.
     */
    public TextSuperGroupBuilder withSgExtParam(String sgExtParam) {
        this.sgExtParam = sgExtParam;
        return this;
    }
}
