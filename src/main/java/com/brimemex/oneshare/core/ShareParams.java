/*
 * Holds one share request as plain fields, copied from an AbstractOneShareBuilder in the
 * constructor and read back through getters. Only the local image path has a setter, so it is the
 * one value that can change after construction. toString lists just the platform id and the two
 * image paths.
 */
package com.brimemex.oneshare.core;

import android.graphics.Bitmap;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;

import java.util.List;

public class ShareParams {

    private int mPlatformId;
    private IOneShareCallback mCallBack;
    private String mTitle;
    private String mDescription;
    private String mText;
    private String mImageLocalPath;
    private String mImageWebPath;
    private Bitmap mImageBitmap;
    private String mWebUrl;
    private int mContentType;
    private String mAppName;
    /**
     * Raw List: its elements have no declared type, so readers must convert each one themselves.
     */
    private List mPathList;
    private boolean mOnlyShareImage;
    private String mSgName;
    private String mSecName;
    private String mSgExtParam;
    private String mTopicId;
    private String mHashTagId;
    private String mGroupLabelId;
    private String mTapTapAppId;
    private String mFailUrl;

    /**
     * References are copied, not cloned, so the Bitmap and the path list are shared with the
     * builder, and changes made through either object show in both. The builder's sgName, secName
     * and sgExtParam are stored under m-prefixed names.
     */
    public ShareParams(AbstractOneShareBuilder baseBuilder) {
        this.mPlatformId = baseBuilder.mPlatformId;
        this.mCallBack = baseBuilder.mCallBack;
        this.mTitle = baseBuilder.mTitle;
        this.mDescription = baseBuilder.mDescription;
        this.mText = baseBuilder.mText;
        this.mImageLocalPath = baseBuilder.mImageLocalPath;
        this.mImageWebPath = baseBuilder.mImageWebPath;
        this.mImageBitmap = baseBuilder.mImageBitmap;
        this.mWebUrl = baseBuilder.mWebUrl;
        this.mAppName = baseBuilder.mAppName;
        this.mContentType = baseBuilder.mContentType;
        this.mPathList = baseBuilder.mPathList;
        this.mOnlyShareImage = baseBuilder.mOnlyShareImage;
        this.mSgName = baseBuilder.sgName;
        this.mSecName = baseBuilder.secName;
        this.mSgExtParam = baseBuilder.sgExtParam;
        this.mTopicId = baseBuilder.mTopicId;
        this.mHashTagId = baseBuilder.mHashTagId;
        this.mGroupLabelId = baseBuilder.mGroupLabelId;
        this.mTapTapAppId = baseBuilder.mTapTapAppId;
        this.mFailUrl = baseBuilder.mFailUrl;
    }

    public String getAppName() {
        return mAppName;
    }

    public IOneShareCallback getCallBack() {
        return mCallBack;
    }

    public int getContentType() {
        return mContentType;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getGroupLabelId() {
        return mGroupLabelId;
    }

    public String getHashTagId() {
        return mHashTagId;
    }

    public Bitmap getImageBitmap() {
        return mImageBitmap;
    }

    public String getImageLocalPath() {
        return mImageLocalPath;
    }

    public String getImageWebPath() {
        return mImageWebPath;
    }

    /**
     * Returns the stored list itself, so a caller can change the request's paths through it.
     */
    public List getPathList() {
        return mPathList;
    }

    public int getPlatformId() {
        return mPlatformId;
    }

    public String getTapTapAppId() {
        return mTapTapAppId;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTopicId() {
        return mTopicId;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    /**
     * The getters for the sg and sec fields keep the m prefix in their names: getmSecName,
     * getmSgExtParam and getmSgName.
     */
    public String getmSecName() {
        return mSecName;
    }

    public String getmSgExtParam() {
        return mSgExtParam;
    }

    public String getmSgName() {
        return mSgName;
    }

    public boolean isOnlyShareImage() {
        return mOnlyShareImage;
    }

    /**
     * The only mutator; every other field keeps its constructor value for the life of the object.
     */
    public void setImageLocalPath(String imageLocalPath) {
        this.mImageLocalPath = imageLocalPath;
    }

    public String getFailUrl() {
        return mFailUrl;
    }

    @Override
    public String toString() {
        // Leaves out the texts, URLs and bitmap, so a log line shows only the platform and the
        // image locations.
        return "PlatformId:" + mPlatformId + "," +
                "ImageLocalPath:" + mImageLocalPath + "," +
                "ImageWebPath:" + mImageWebPath;
    }
}
