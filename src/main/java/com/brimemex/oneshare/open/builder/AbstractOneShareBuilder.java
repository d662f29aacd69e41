/*
 * Collects share content in public fields, which subclasses set through chained with* methods and
 * build() hands to a new ShareAction. Each subclass fixes the content type in its constructor and
 * adds the fields its platform needs.
 */
package com.brimemex.oneshare.open.builder;

import android.graphics.Bitmap;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.ShareAction;

import java.util.List;

/**
 * Base of the share builders. ShareParams copies these public fields once, when build() makes the
 * ShareAction.
 */
public abstract class AbstractOneShareBuilder {
    /** Content types. OneShareAPI refuses a text share whose text is empty. */
    public static final int CONTENT_TEXT = 101;
    public static final int CONTENT_IMAGE = 102;
    public static final int CONTENT_WEB_PAGE = 103;

    /**
     * All fields are public and mutable, so they can also be set directly; build() reads whatever
     * they hold at that moment.
     */
    public int mPlatformId;
    public IOneShareCallback mCallBack;
    public String mTitle;
    public String mDescription;
    public String mText;
    public String mImageLocalPath;
    public String mImageWebPath;
    public Bitmap mImageBitmap;
    public String mWebUrl;
    public String mAppName;
    public int mContentType;
    public List mPathList;
    public boolean mOnlyShareImage;
    public String sgName;
    public String secName;
    public String sgExtParam;
    public String mTopicId;
    public String mHashTagId;
    public String mGroupLabelId;
    public String mTapTapAppId;
    public String mFailUrl;

    protected AbstractOneShareBuilder(int platformId, IOneShareCallback callback, int contentType) {
        this.mPlatformId = platformId;
        this.mCallBack = callback;
        this.mContentType = contentType;
    }

    /**
     * A Bitmap, or a path: http(s) paths are web images, any other is a local file.
     */
    protected void setImage(Object image) {
        // Only one image field is set per call and none is cleared, so a Bitmap followed by a path
        // leaves both set. Null or any other type is ignored.
        if (image instanceof Bitmap) {
            mImageBitmap = (Bitmap) image;
        } else if (image instanceof String) {
            String path = (String) image;
            if (path.startsWith("http://") || path.startsWith("https://")) {
                mImageWebPath = path;
            } else {
                mImageLocalPath = path;
            }
        }
    }

    /**
     * These setters return the base type, so a subclass's with* methods must come before them in a
     * chain.
     */
    public AbstractOneShareBuilder setText(String text) {
        this.mText = text;
        return this;
    }

    public AbstractOneShareBuilder setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public AbstractOneShareBuilder setDescription(String description) {
        this.mDescription = description;
        return this;
    }

    public AbstractOneShareBuilder setHashTagId(String hashTagId) {
        this.mHashTagId = hashTagId;
        return this;
    }

    public AbstractOneShareBuilder setGroupLabelId(String groupLabelId) {
        this.mGroupLabelId = groupLabelId;
        return this;
    }

    public AbstractOneShareBuilder setTapTapAppId(String tapTapAppId) {
        this.mTapTapAppId = tapTapAppId;
        return this;
    }

    public AbstractOneShareBuilder setFailUrl(String failUrl) {
        this.mFailUrl = failUrl;
        return this;
    }

    /**
     * Every call makes a new ShareAction from the current fields.
     */
    public ShareAction build() {
        return new ShareAction(this);
    }
}
