/*
 * Builds an ACTION_SEND intent from a ShareAction and opens it through a chooser. An image share
 * attaches the image as a FileProvider uri; every other share is plain text.
 */
package com.brimemex.oneshare.systemshare;

import android.app.Activity;
import android.content.Intent;

import com.brimemex.oneshare.core.ShareLoader;
import com.brimemex.oneshare.core.ShareProvider;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;
import com.brimemex.oneshare.util.ShareHelper;

import java.util.Map;

/**
 * Shares through the system share sheet. It gives no result back: ShareManager counts the return
 * to OneShareActivity as success.
 */
public class SystemShareHandler implements ShareLoader.ShareHandler {
    private Activity hostActivity;

    @Override
    public void init(Activity activity, Map<String, ShareProvider> providers) {
        hostActivity = activity;
    }

    public void share(ShareAction action) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only image content looks for an image, so a web-page thumbnail is never attached here.
        String imagePath = action.getContentType() == AbstractOneShareBuilder.CONTENT_IMAGE
                ? ShareHelper.imagePath(hostActivity, action) : null;
        // A null path (no local path, no bitmap, or a failed write) falls back to text/plain, even
        // for image content.
        if (imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, ShareHelper.toContentUri(hostActivity, imagePath));
            // Lets the receiving app read the content uri without broader file access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, action.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, ShareHelper.text(action));
        // createChooser shows the app list on every share, titled with the share title.
        hostActivity.startActivity(Intent.createChooser(intent, action.getTitle()));
    }
}
