// Stand-in for the TapTap share SDK's post builder: collects the post (title, hashtags, app id,
// group label, footer images, text, fail URL) for TapTapShare.
package com.taptapshare;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class TapTapShareBuilder {
    private final Bundle post = new Bundle();

    public TapTapShareBuilder addTitle(String title) {
        post.putString("title", title);
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        post.putString("hashtagIds", hashtagIds);
        return this;
    }

    public TapTapShareBuilder addAppId(String appId) {
        post.putString("appId", appId);
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        post.putString("groupLabelId", groupLabelId);
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> imageUris) {
        post.putParcelableArrayList("footerImageUrls", imageUris);
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        post.putString("contents", contents);
        return this;
    }

    public TapTapShareBuilder addFailUrl(String failUrl) {
        post.putString("failUrl", failUrl);
        return this;
    }

    public TapTapShare build() {
        return new TapTapShare(post);
    }
}
