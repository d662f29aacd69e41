/*
 * Response bean of the quit-ad request: the ads list and each item's link and image are filled
 * from the JSON keys named in the annotations, on top of BaseResponse's fields.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the quit-ad request: the ads to show in the quit dialog, first one shown.
 */
public class AdResponse extends BaseResponse {

    @SerializedName2("ads")
    @Expose2
    public ArrayList<AdItem> ads;

    public List<AdItem> getAds() {
        return ads;
    }

    public static class AdItem {
        /** 点击跳转地址 */
        @SerializedName2("url")
        @Expose2
        public String url;
        /** 图片地址 */
        @SerializedName2("image")
        @Expose2
        public String image;

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}
