/*
 * Server reply for the floating ball, read through the SerializedName2 keys; each PopupItem pairs
 * a tip text with a url.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * Floating ball popup state: red dot (showRedDot 2 shows it), a page to open at once (popupUrl)
 * and the bubble tips to show one after another.
 */
public class PopupInfo extends BaseResponse {

    @SerializedName2("show_red_dot")
    @Expose2
    public int showRedDot;

    @SerializedName2("popup_url")
    @Expose2
    public String popupUrl;

    @SerializedName2("items")
    @Expose2
    public ArrayList<PopupItem> items = new ArrayList<>();

    public static class PopupItem {
        @SerializedName2("tips")
        @Expose2
        public String tips;

        @SerializedName2("url")
        @Expose2
        public String url;

        @SerializedName2("bubble_type")
        @Expose2
        public int bubbleType;
    }
}
