/*
 * Turns a JSON share request from Unity into a OneShare ShareAction, hands it to the share API and
 * relays the results back to the Unity-side callback. ShareData wraps that callback.
 * getShareAction parses the JSON into UnityShareParam and picks a builder by platform and by which
 * image, link and text fields are filled. createSinaGroupBuilder covers the super-group case.
 * Unity platform ids differ from the library's, so getPlatformId translates them before sharing or
 * checking installation, and both paths use UnityPlayer.currentActivity.
 */
package com.wellevia.unity.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.OneShareAPI;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;
import com.brimemex.oneshare.open.builder.ImageBiliTopicBuilder;
import com.brimemex.oneshare.open.builder.ImageBuilder;
import com.brimemex.oneshare.open.builder.ImageSuperGroupBuilder;
import com.brimemex.oneshare.open.builder.TextBuilder;
import com.brimemex.oneshare.open.builder.TextSuperGroupBuilder;
import com.brimemex.oneshare.open.builder.WebPageBuilder;
import com.brimemex.oneshare.open.builder.WebSuperGroupBuilder;
import com.unity3d.player.UnityPlayer;
import com.google.gson.reflect.TypeToken;
import com.wellevia.unity.function.utils.Base64Util;
import com.wellevia.unity.function.utils.GsonUtil;
import com.wellevia.unity.function.utils.LogUtil;
import com.wellevia.unity.function.utils.StringUtil;

import java.util.Map;

public class ShareAgent {
    private static final String TAG = "wp_Function";
    /**
     * Code and message passed to callbacks when the request cannot be turned into an action.
     */
    private final int ERROR_CODE = -1;
    private final String ERROR_MSG = "调用参数有误，分享失败！";

    private ShareAgent() {
    }

    public static ShareAgent getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Forwards the credentials straight to OneShareAPI; nothing here checks them.
     */
    public void InitBiliSDK(String appClientId, String appClientSecret) {
        LogUtil.d(TAG,"appClientId=" + appClientId);
        OneShareAPI.INSTANCE.initBiliShare(appClientId, appClientSecret);
    }

    /**
     * 分享数据
     *
     * @param appTarget      平台ID
     * @param shareParamJson 封装的分享参数json
     * @param shareCallback  分享回调
     */
    public void ShareData(int appTarget, String shareParamJson, final FunctionCallback.IOneShareCallback shareCallback) {
        LogUtil.d(TAG,"platformId=" + appTarget);
        LogUtil.d(TAG,"json=" + shareParamJson);
        // Each library callback is logged and forwarded only when shareCallback is non-null. Error
        // text goes through StringUtil.getNonNullString, and a null exception is forwarded as an
        // empty message.
        ShareAction shareAction = getShareAction(shareParamJson, appTarget, new IOneShareCallback() {
            public void onShareSucceed(int platformId) {
                LogUtil.d(TAG,"ShareData onShareSucceed platform=" + platformId);
                if (shareCallback != null){
                    shareCallback.onShareSucceed(platformId);
                }
            }

            public void onShareCancelled(int platformId) {
                LogUtil.d(TAG,"ShareData onShareCancelled platform=" + platformId);
                if (shareCallback != null) {
                    shareCallback.onShareCancelled(platformId);
                }
            }

            public void onShareFailed(int platformId, String errorMsg) {
                LogUtil.d(TAG,"ShareData onShareFailed platform=" + platformId + ", msg=" + errorMsg);
                if (shareCallback != null){
                    shareCallback.onShareFailed(platformId, StringUtil.getNonNullString(errorMsg));
                }
            }

            public void onShareFailedWithCode(int platformId, int errorCode, String errorMsg) {
                LogUtil.d(TAG,"ShareData onShareFailedWithCode platform=" + platformId + ", code=" + errorCode + ", msg=" + errorMsg);
                if (shareCallback != null){
                    shareCallback.onShareFailedWithCode(platformId, errorCode, StringUtil.getNonNullString(errorMsg));
                }
            }

            public void handleShareException(Exception e) {
                LogUtil.d(TAG,"ShareData handleShareException e=" + (e != null ? e.getMessage() : ""));
                if (shareCallback != null){
                    shareCallback.handleShareException(StringUtil.getNonNullString(e != null ? e.getMessage() : ""));
                }
            }
        });
        // A null action means the JSON was empty, could not be parsed or produced no builder. The
        // failure goes to Unity with ERROR_CODE in the platform position, and the share API is not
        // called.
        if (shareAction == null) {
            if (shareCallback != null) {
                shareCallback.onShareFailed(ERROR_CODE, ERROR_MSG);
            }
        } else {
            OneShareAPI.INSTANCE.share(shareAction, UnityPlayer.currentActivity);
        }
    }

    /**
     * 判断是否安装了指定的第三方app
     * Unity端传入的平台id与底层的平台id有差异，需要做一下映射
     *
     * @param appTarget Unity端传入的平台id
     * @return 是否已安装
     */
    public boolean IsInstalled(int appTarget) {
        LogUtil.d(TAG,"appTarget=" + appTarget);
        int target = getPlatformId(appTarget);
        // The installed-app check is given the application context rather than the activity
        // itself.
        boolean isInstall = OneShareAPI.INSTANCE.isThirdAppInstalled(target, UnityPlayer.currentActivity.getApplicationContext());
        LogUtil.d(TAG,"IsInstalled=" + isInstall);
        return isInstall;
    }

    /**
     * Maps Unity ids to library ids: 1, 5 and 6 stay the same, 2 becomes 3, 3 becomes 4 and 4
     * becomes 2. Any other value maps to 0. For example, IsInstalled(4) queries library id 2.
     */
    private int getPlatformId(int appTarget) {
        int target = 0;
        switch (appTarget) {
            case 1:
                target = 1;
                break;
            case 2:
                target = 3;
                break;
            case 3:
                target = 4;
                break;
            case 4:
                target = 2;
                break;
            case 5:
                target = 5;
                break;
            case 6:
                target = 6;
                break;
            default:
                break;
        }
        return target;
    }

    /**
     * 生成Action
     *
     * @param shareParamJson    待分享的参数
     * @param unityPlatformId   平台ID
     * @param oneShareCallback  分享回调
     * @return 分享Action，参数有误时返回null
     */
    private ShareAction getShareAction(String shareParamJson, int unityPlatformId, IOneShareCallback oneShareCallback) {
        int platformId = getPlatformId(unityPlatformId);
        LogUtil.d(TAG,"platformId=" + platformId);
        // Null or empty JSON returns null without touching the callback, and ShareData reports
        // that failure.
        if (TextUtils.isEmpty(shareParamJson)) {
            LogUtil.e(TAG,"shareParam json null!");
            return null;
        }
        UnityShareParam shareParam = (UnityShareParam) GsonUtil.fromJson(shareParamJson, new TypeToken<UnityShareParam>() {
        }.getType());
        // A parse failure is reported here through the callback with the translated platform id
        // before null is returned.
        if (shareParam == null) {
            LogUtil.e(TAG,"shareParam null!");
            if (oneShareCallback != null) {
                oneShareCallback.onShareFailedWithCode(platformId, ERROR_CODE, ERROR_MSG);
            }
            return null;
        }
        LogUtil.d(TAG,"link="+shareParam.getWebPageUrl()+", title="+shareParam.getTitle()+", content="+shareParam.getContent()+", topicId="+shareParam.getTopicId());
        LogUtil.d(TAG,"localImagePath=" + shareParam.getLocalImagePath() + ", netImageUrl=" + shareParam.getNetImageUrl());
        LogUtil.d(TAG,"superGroup=" + GsonUtil.getJsonString(shareParam.getSinaSuperGroup()));
        LogUtil.d(TAG,"base64ImageData=" + shareParam.getBase64ImageData());
        LogUtil.d(TAG,"base64ThumbnailData=" + shareParam.getBase64ThumbnailData());

        AbstractOneShareBuilder builder = null;
        // The image source is chosen in this order: localImagePath, then netImageUrl. If both are
        // empty, the branches below decode base64ImageData into a Bitmap instead. img is an Object
        // because the builders receive either a String path or a Bitmap.
        Object img = shareParam.getLocalImagePath();
        if (TextUtils.isEmpty((String) img)) {
            img = shareParam.getNetImageUrl();
        }
        // Branch order matters: the super-group test runs before the no-image test. So library id
        // 2 with sinaSuperGroup set always goes to createSinaGroupBuilder, image or not. Example:
        // Unity id 4 maps to 2, so a sinaSuperGroup object in the JSON selects a super-group
        // builder.
        if (2 == platformId && shareParam.getSinaSuperGroup() != null) {
            builder = createSinaGroupBuilder(platformId, (String) img, shareParam, oneShareCallback);
        } else if (6 == platformId && shareParam.getLocalImagePathList() != null && !shareParam.getLocalImagePathList().isEmpty()) {
            // Library id 6 with a non-empty localImagePathList shares the whole list. Image-only
            // mode is on when content is empty.
            builder = ShareAction.newAction(ImageBuilder.class, platformId, oneShareCallback)
                    .withImagePath(img)
                    .withOnlyShareImage(TextUtils.isEmpty(shareParam.getContent()))
                    .withImagePathArrayList(shareParam.getLocalImagePathList())
                    .withUrl(shareParam.getWebPageUrl());
        } else if (TextUtils.isEmpty(shareParam.getBase64ImageData()) && TextUtils.isEmpty((String) img)) {
            // There is no image path and no base64 image data: a link gives a web-page share,
            // otherwise a text-only share is built.
            if (!TextUtils.isEmpty(shareParam.getWebPageUrl())) {
                LogUtil.d(TAG,"WebPageBuilder");
                // img is always empty in this branch, so the thumbnail always comes from decoding
                // base64ThumbnailData.
                builder = ShareAction.newAction(WebPageBuilder.class, platformId, oneShareCallback)
                        .withUrl(shareParam.getWebPageUrl())
                        .withThumb(TextUtils.isEmpty((String) img) ? this.decodeBitmap(Base64Util.base64Decode(shareParam.getBase64ThumbnailData())) : img);
            } else {
                LogUtil.d(TAG,"TextBuilder");
                builder = ShareAction.newAction(TextBuilder.class, platformId, oneShareCallback);
            }
        } else if (5 == platformId && !TextUtils.isEmpty(shareParam.getTopicId())) {
            LogUtil.d(TAG,"ImageBiliTopicBuilder");
            // The literal 5 equals platformId here, since this branch requires platformId 5 and a
            // non-empty topicId.
            builder = ShareAction.newAction(ImageBiliTopicBuilder.class, 5, oneShareCallback)
                    .withTopicId(shareParam.getTopicId())
                    .withImagePath(TextUtils.isEmpty((String) img) ? this.decodeBitmap(Base64Util.base64Decode(shareParam.getBase64ImageData())) : img)
                    .withOnlyShareImage(TextUtils.isEmpty(shareParam.getContent()))
                    .withUrl(shareParam.getWebPageUrl());
        } else {
            LogUtil.d(TAG,"ImageBuilder");
            // Fallback image share, reached when a path or base64 image data exists. A path wins
            // over the decoded base64ImageData.
            builder = ShareAction.newAction(ImageBuilder.class, platformId, oneShareCallback)
                    .withImagePath(TextUtils.isEmpty((String) img) ? this.decodeBitmap(Base64Util.base64Decode(shareParam.getBase64ImageData())) : img)
                    .withOnlyShareImage(TextUtils.isEmpty(shareParam.getContent()))
                    .withUrl(shareParam.getWebPageUrl());
        }
        if (builder != null) {
            LogUtil.d(TAG,"builder return");
            // These extra fields are set only for library id 6.
            if (6 == platformId) {
                builder.setHashTagId(shareParam.getHashTagId())
                        .setGroupLabelId(shareParam.getGroupLabelId())
                        .setTapTapAppId(shareParam.getTapTapAppId())
                        .setFailUrl(shareParam.getFailUrl());

            }
            // The title is used for both the text and the title, and content becomes the
            // description.
            return builder.setText(shareParam.getTitle())
                    .setTitle(shareParam.getTitle())
                    .setDescription(shareParam.getContent())
                    .build();
        } else {
            return null;
        }
    }

    /**
     * 生成新浪超话的Builder
     *
     * @param platformId         平台ID
     * @param thumbnailImagePath 图片路径
     * @param shareParam         分享参数
     * @param oneShareCallback   分享回调
     * @return 超话Builder
     */
    private AbstractOneShareBuilder createSinaGroupBuilder(int platformId, String thumbnailImagePath, UnityShareParam shareParam, IOneShareCallback oneShareCallback) {
        LogUtil.d(TAG,"SinaSuperGroupBuilder");
        // extData is passed on as its Map.toString form, such as {k=v}. A missing map becomes an
        // empty string.
        Map<String, String> extData = null;
        if (shareParam.getSinaSuperGroup() != null) {
            extData = shareParam.getSinaSuperGroup().getExtData();
        }
        AbstractOneShareBuilder builder;
        // Same choice as in getShareAction: with no image data and no path, a link gives a web
        // super-group share, otherwise a text one. Anything else gives an image one.
        // getSinaSuperGroup is non-null here because the caller checked it.
        if (TextUtils.isEmpty(shareParam.getBase64ImageData()) && TextUtils.isEmpty(thumbnailImagePath)) {
            if (!TextUtils.isEmpty(shareParam.getWebPageUrl())) {
                LogUtil.d(TAG,"SINA superGroup WebSuperGroupBuilder");
                // thumbnailImagePath is empty in this branch, so the thumbnail always comes from
                // base64ThumbnailData.
                builder = ShareAction.newAction(WebSuperGroupBuilder.class, platformId, oneShareCallback)
                        .withSgName(shareParam.getSinaSuperGroup().getSuperGroup())
                        .withSecName(shareParam.getSinaSuperGroup().getSection())
                        .withSgExtParam(extData != null ? extData.toString() : "")
                        .withUrl(shareParam.getWebPageUrl())
                        .withThumb(TextUtils.isEmpty(thumbnailImagePath) ? decodeBitmap(Base64Util.base64Decode(shareParam.getBase64ThumbnailData())) : thumbnailImagePath);
            } else {
                LogUtil.d(TAG,"SINA superGroup TextSuperGroupBuilder");
                builder = ShareAction.newAction(TextSuperGroupBuilder.class, platformId, oneShareCallback)
                        .withSgName(shareParam.getSinaSuperGroup().getSuperGroup())
                        .withSecName(shareParam.getSinaSuperGroup().getSection())
                        .withSgExtParam(extData != null ? (extData.toString()) : "");
            }
        } else {
            LogUtil.d(TAG,"SINA superGroup ImageSuperGroupBuilder");
            builder = ShareAction.newAction(ImageSuperGroupBuilder.class, platformId, oneShareCallback)
                    .withSgName(shareParam.getSinaSuperGroup().getSuperGroup())
                    .withSecName(shareParam.getSinaSuperGroup().getSection())
                    .withSgExtParam(extData != null ? extData.toString() : "")
                    .withImagePath(TextUtils.isEmpty(thumbnailImagePath) ?
                            decodeBitmap(Base64Util.base64Decode(shareParam.getBase64ImageData())) : thumbnailImagePath)
                    .withUrl(shareParam.getWebPageUrl());
        }
        return builder;
    }

    /**
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, and
     * that null goes to the builder.
     */
    private Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Same lazy holder pattern as FunctionAgent: one instance, created on the first getInstance
     * call.
     */
    private static class Holder {
        public static final ShareAgent INSTANCE = new ShareAgent();
    }
}
