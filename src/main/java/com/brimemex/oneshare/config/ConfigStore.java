/*
 * Contract for loading the share config by file name and reading it back as a map.
 */
package com.brimemex.oneshare.config;

import com.brimemex.oneshare.core.ShareProvider;

import java.util.Map;

/**
 * Source of the share config: platform name ("wechat", "qq") → its provider entry.
 */
public interface ConfigStore {
    void load(String fileName) throws Exception;

    /** Null until load succeeds. */
    Map<String, ShareProvider> getConfig();
}
