/*
 * Gson model of the JSON share request sent from Unity, read by ShareAgent.getShareAction. Each
 * field maps to a JSON key with the same name. Keys missing from the JSON leave the field null,
 * which ShareAgent treats like an empty string when it chooses a builder. The nested
 * WMGNShareSinaSuperGroup holds the super-group name, the section and an extra string map.
 */
package com.wellevia.unity.function;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class UnityShareParam {

    @Expose
    @SerializedName("webPageUrl")
    private String webPageUrl;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("base64ThumbnailData")
    private String base64ThumbnailData;
    @Expose
    @SerializedName("base64ImageData")
    private String base64ImageData;
    @Expose
    @SerializedName("netImageUrl")
    private String netImageUrl;
    @Expose
    @SerializedName("localImagePath")
    private String localImagePath;
    @Expose
    @SerializedName("topicId")
    private String topicId;
    @Expose
    @SerializedName("sinaSuperGroup")
    private WMGNShareSinaSuperGroup sinaSuperGroup;
    /**
     * Read only for library id 6, where a non-empty list selects a multi-image share.
     */
    @Expose
    @SerializedName("localImagePathList")
    private List<String> localImagePathList;
    /**
     * hashTagId, groupLabelId, tapTapAppId and failUrl are applied to the builder only for library
     * id 6.
     */
    @Expose
    @SerializedName("hashTagId")
    private String hashTagId;
    @Expose
    @SerializedName("groupLabelId")
    private String groupLabelId;
    @Expose
    @SerializedName("tapTapAppId")
    private String tapTapAppId;
    @Expose
    @SerializedName("failUrl")
    private String failUrl;

    /**
     * The no-argument constructor lets Gson create the object before it fills the fields by
     * reflection.
     */
    public UnityShareParam() {
    }

    public String getWebPageUrl() {
        return this.webPageUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

    public String getBase64ThumbnailData() {
        return this.base64ThumbnailData;
    }

    public String getBase64ImageData() {
        return this.base64ImageData;
    }

    public String getNetImageUrl() {
        return this.netImageUrl;
    }

    public String getLocalImagePath() {
        return this.localImagePath;
    }

    public String getTopicId() {
        return this.topicId;
    }

    public UnityShareParam.WMGNShareSinaSuperGroup getSinaSuperGroup() {
        return this.sinaSuperGroup;
    }

    public List<String> getLocalImagePathList(){
        return this.localImagePathList;
    }

    public String getHashTagId(){
        return this.hashTagId;
    }

    public String getGroupLabelId(){
        return this.groupLabelId;
    }

    public String getTapTapAppId(){
        return this.tapTapAppId;
    }

    public String getFailUrl(){
        return this.failUrl;
    }

    /**
     * 新浪分享，超话参数。
     */
    public static class WMGNShareSinaSuperGroup {
        @Expose
        @SerializedName("superGroup")
        private String superGroup;
        @Expose
        @SerializedName("section")
        private String section;
        /**
         * extData reaches the share library only as its Map.toString text. If the key is absent it
         * stays null and becomes an empty string there.
         */
        @Expose
        @SerializedName("extData")
        private Map<String, String> extData;

        public String getSuperGroup() {
            return superGroup;
        }

        public String getSection() {
            return section;
        }

        public Map<String, String> getExtData() {
            return extData;
        }
    }
}
