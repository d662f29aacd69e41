/*
 * Image builder that adds a topic id, which ShareHelper.toBundle sends under the "topicId" key.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;

/**
 * bilibili image share into a topic.
 */
public class ImageBiliTopicBuilder extends ImageBuilder {

    public ImageBiliTopicBuilder(int platformId, IOneShareCallback callback) {
        super(platformId, callback);
    }

    public ImageBiliTopicBuilder withTopicId(String topicId) {
        this.mTopicId = topicId;
        return this;
    }
}
