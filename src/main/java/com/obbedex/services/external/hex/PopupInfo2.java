/*
 * Response model for a popup: the JSON "popup" object maps to PopupItem, and the getters read its
 * fields, returning null when the object is absent.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.Nullable;

public class PopupInfo2 extends BaseResponse {

    /**
     * Null when the response carries no popup, which each getter checks before reading a field.
     */
    @Expose2 @JsonName("popup") public PopupItem item;

    @Override
    @Nullable
    public String getUrl() {
        if (item != null) {
            return item.url;
        }
        return null;
    }

    @Nullable
    public String getContent() {
        if (item != null) {
            return item.content;
        }
        return null;
    }

    @Nullable
    public String getId() {
        if (item != null) {
            return item.id;
        }

        return null;
    }

    public static class PopupItem {
        @Expose2 @JsonName("id") public String id;
        @Expose2 @JsonName("url") public String url;
        @Expose2 @JsonName("content") public String content;
    }
}
