/*
 * Image builder that adds the three super-topic fields. Each setter returns this subclass, so a
 * chain keeps access to both these and the ImageBuilder methods.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;

/**
 * Weibo super-topic image share: the super topic, its section and extra parameters.
 */
public class ImageSuperGroupBuilder extends ImageBuilder {

    public ImageSuperGroupBuilder(int platformId, IOneShareCallback callback) {
        super(platformId, callback);
    }

    public ImageSuperGroupBuilder withSgName(String sgName) {
        this.sgName = sgName;
        return this;
    }

    public ImageSuperGroupBuilder withSecName(String secName) {
        this.secName = secName;
        return this;
    }

    /**
     * Stored as given; its format is not checked here.
     */
    public ImageSuperGroupBuilder withSgExtParam(String sgExtParam) {
        this.sgExtParam = sgExtParam;
        return this;
    }
}
