/*
 * Static helpers shared by the platform handlers. toBundle calls both text and imagePath, so
 * building one bundle may write a file. report and failNotInstalled send outcomes to
 * ShareManager.INSTANCE.
 */
package com.brimemex.oneshare.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.brimemex.oneshare.core.ShareManager;
import com.brimemex.oneshare.core.ShareParams;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the platform handlers share in common: the image as a local file, the text with its links,
 * the content handed to an app, and an app's answer reported to ShareManager.
 */
public class ShareHelper {
    private static final String TAG = "OneShare";

    /**
     * The local image path, else the bitmap written to cache/oneshare; null when there is neither.
     */
    public static String imagePath(Context context, ShareParams params) {
        // A local path is returned without checking that the file exists.
        if (!TextUtils.isEmpty(params.getImageLocalPath())) {
            return params.getImageLocalPath();
        }
        if (params.getImageBitmap() == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "oneshare");
        // The mkdirs result is ignored; if it fails, opening the stream throws and the method
        // returns null.
        dir.mkdirs();
        // Named by the current millisecond, so two saves in the same millisecond write the same
        // file; files are not deleted here.
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90, which drops any transparency in the bitmap.
            params.getImageBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            Logger.log(TAG, "save share image failed: " + e.getMessage());
            return null;
        }
    }

    /** A content uri of the "<package>.onesharefileprovider" FileProvider, which other apps may read. */
    public static Uri toContentUri(Context context, String path) {
        // The authority must match a FileProvider declared in the manifest, and FileProvider
        // rejects a path outside its configured roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".onesharefileprovider", new File(path));
    }

    /**
     * The text of a text share, else the description (or the text when there is none), followed by
     * the link and the web image's URL.
     */
    public static String text(ShareParams params) {
        // The condition is (text type or empty description). Example: a web page with description
        // D, text T, URL u and image URL i gives D, u and i joined by newlines; with no
        // description it gives T, u and i.
        String text = params.getContentType() == AbstractOneShareBuilder.CONTENT_TEXT
                || TextUtils.isEmpty(params.getDescription()) ? params.getText() : params.getDescription();
        StringBuilder builder = new StringBuilder(text == null ? "" : text);
        for (String link : new String[]{params.getWebUrl(), params.getImageWebPath()}) {
            if (!TextUtils.isEmpty(link)) {
                // A newline goes only between parts, so a text share with null text and URL u
                // gives just u.
                builder.append(builder.length() > 0 ? "\n" : "").append(link);
            }
        }
        return builder.toString();
    }

    /** The content handed to a share app. */
    public static Bundle toBundle(Context context, ShareParams params) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", params.getContentType());
        bundle.putString("title", params.getTitle());
        bundle.putString("text", text(params));
        bundle.putString("url", params.getWebUrl());
        // May write the bitmap to the cache on every call, and may store null.
        bundle.putString("imagePath", imagePath(context, params));
        bundle.putString("imageUrl", params.getImageWebPath());
        bundle.putString("topicId", params.getTopicId());
        return bundle;
    }

    /**
     * An app's answer: 0 shared, -2 cancelled, any other value failed.
     */
    public static void report(Activity activity, int result) {
        // Example: -2 cancels, while -1 or 1 both fail with FAILED_CODE.
        if (result == 0) {
            ShareManager.INSTANCE.succeedShare(activity);
        } else if (result == -2) {
            ShareManager.INSTANCE.cancelShare(activity);
        } else {
            ShareManager.INSTANCE.failShare(activity, ShareErrorCodes.FAILED_CODE, ShareErrorCodes.FAILED_MESSAGE);
        }
    }

    public static void failNotInstalled(Activity activity) {
        ShareManager.INSTANCE.failShare(activity, ShareErrorCodes.NOT_INSTALLED_CODE, ShareErrorCodes.NOT_INSTALLED_MESSAGE);
    }
}
