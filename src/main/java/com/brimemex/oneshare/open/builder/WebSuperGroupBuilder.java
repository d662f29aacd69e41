/*
 * Web-page builder that adds the three super-topic fields. Each setter returns this subclass, so a
 * chain keeps access to both these and the WebPageBuilder methods.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;

/**
 * Weibo super-topic web page share: the super topic, its section and extra parameters.
 */
public class WebSuperGroupBuilder extends WebPageBuilder {

    public WebSuperGroupBuilder(int platformId, IOneShareCallback callback) {
        super(platformId, callback);
    }

    public WebSuperGroupBuilder withSgName(String sgName) {
        this.sgName = sgName;
        return this;
    }

    public WebSuperGroupBuilder withSecName(String secName) {
        this.secName = secName;
        return this;
    }

    /**
     * Stored as given; its format is not checked here.
     */
    public WebSuperGroupBuilder withSgExtParam(String sgExtParam) {
        this.sgExtParam = sgExtParam;
        return this;
    }
}
