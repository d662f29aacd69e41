/*
 * Shares to the TapTap app through its share library. share turns readable local files into
 * content URIs from the app's FileProvider, then fills a TapTapShareBuilder with the title, ids,
 * text and an optional fail url. It then maps the integer that the library's share returns to
 * succeedShare or failShare on ShareManager. ShareLoader.createHandler must call init first, since
 * every step uses the stored host activity.
 */
package com.brimemex.oneshare.taptap;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import android.support.v4.content.FileProvider;

import com.brimemex.oneshare.core.ShareLoader;
import com.brimemex.oneshare.core.ShareManager;
import com.brimemex.oneshare.core.ShareProvider;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.util.Logger;
import com.brimemex.oneshare.util.ShareErrorCodes;
import com.taptapshare.TapTapShareBuilder;
import com.taptapshare.TapTapShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class TapTapShareHandler implements ShareLoader.ShareHandler {
    private ShareAction shareAction = null;
    private Activity hostActivity;

    /**
     * Returns null when the file is missing. Otherwise it builds a content URI under the authority
     * package name plus .onesharefileprovider, so the host app must declare a FileProvider with
     * that authority.
     */
    private Uri toFileUri(Context context, String shareFile) {
        File file = new File(shareFile);
        if (!file.exists()) {
            return null;
        }
        return FileProvider.getUriForFile(context, String.format("%s.onesharefileprovider", hostActivity.getPackageName()), file);
    }

    public void share(ShareAction action) {
        shareAction = action;
        // The share is abandoned only when both checks fail, and either one passing lets it go on.
        // An abandoned share is reported with the cancelled code, not the failed one.
        if (!TapTapShareUtil.checkTapTapInstall(hostActivity) && !TapTapShareUtil.checkTapTapSupportShare(hostActivity)) {
            ShareManager.INSTANCE.failShare(hostActivity, ShareErrorCodes.CANCELLED_CODE, ShareErrorCodes.CANCELLED_MESSAGE);
            return;
        }

        try {

            ArrayList<Uri> fileList = new ArrayList<>();
            // A non-empty path list wins over the single local image path. Unreadable entries are
            // skipped without error, so the footer list may end up empty.
            if (shareAction.getPathList() != null && !shareAction.getPathList().isEmpty()) {
                Logger.log("OneShare", "TapTap share getPathList=" + shareAction.getPathList());
                for (Object object : shareAction.getPathList()) {
                    if (new File(String.valueOf(object)).canRead()) {
                        // Each element is turned into a path with String.valueOf, since the list
                        // is untyped.
                        fileList.add(toFileUri(hostActivity, String.valueOf(object)));
                    }
                }
            } else if (!TextUtils.isEmpty(shareAction.getImageLocalPath())) {
                if (new File(shareAction.getImageLocalPath()).canRead()) {
                    fileList.add(toFileUri(hostActivity, shareAction.getImageLocalPath()));
                }
            }

            TapTapShareBuilder builder = new TapTapShareBuilder()
                    .addTitle(shareAction.getTitle())
                    .addHashtagIds(shareAction.getHashTagId())
                    .addAppId(shareAction.getTapTapAppId())
                    .addGroupLabelId(shareAction.getGroupLabelId())
                    .addFooterImageUrls(fileList);

            // Content type 101 prefers the text, others prefer the description
            if (shareAction.getContentType() == 101) {
                if (!TextUtils.isEmpty(shareAction.getText())) {
                    builder.addContents(shareAction.getText());
                } else {
                    builder.addContents(shareAction.getDescription());
                }
            } else {
                if (TextUtils.isEmpty(shareAction.getDescription())) {
                    builder.addContents(shareAction.getText());
                } else {
                    builder.addContents(shareAction.getDescription());
                }
            }

            if (!TextUtils.isEmpty(shareAction.getFailUrl())) {
                builder.addFailUrl(shareAction.getFailUrl());
            }

            // The returned status is mapped below: 0 is success, -1 and -2 both become the
            // cancelled code, and any other value becomes the failed code.
            int result = builder.build()
                    .share(hostActivity);

            Logger.log("OneShare", "TapTap share resultCode=" + result);

            if (result == 0) {
                ShareManager.INSTANCE.succeedShare(hostActivity);
                return;
            }
            if (result == -1) {
                // Cancellation goes through failShare, so the callback's onShareFailed methods
                // fire rather than onShareCancelled.
                ShareManager.INSTANCE.failShare(hostActivity, ShareErrorCodes.CANCELLED_CODE, ShareErrorCodes.CANCELLED_MESSAGE);
            } else if (result == -2) {
                ShareManager.INSTANCE.failShare(hostActivity, ShareErrorCodes.CANCELLED_CODE, ShareErrorCodes.CANCELLED_MESSAGE);
            } else {
                ShareManager.INSTANCE.failShare(hostActivity, ShareErrorCodes.FAILED_CODE, ShareErrorCodes.FAILED_MESSAGE);
            }
        } catch (Exception e) {
            Logger.log("OneShare", "TapTap share exception=" + e.getMessage());
            // Exceptions here are caught locally and reported as plain failures, so the callback's
            // handleShareException is not called.
            ShareManager.INSTANCE.failShare(hostActivity, ShareErrorCodes.FAILED_CODE, ShareErrorCodes.FAILED_MESSAGE);
        }
    }

    /**
     * Stores the activity used for the app checks, the FileProvider URIs and closing the share;
     * the provider map is ignored.
     */
    @Override
    public void init(Activity activity, Map<String, ShareProvider> providers) {
        // share uses this activity, so init must run first. createHandler always calls it.
        hostActivity = activity;
    }
}
