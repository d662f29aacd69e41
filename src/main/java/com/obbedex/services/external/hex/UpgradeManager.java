/*
 * Downloads an APK update into the app's private files directory, continues partial downloads
 * across sessions, and opens the system installer. The shared instance is an
 * UpgradeControllerImpl, which drives one FileDownloader task and passes its callbacks on to every
 * registered UpgradeListener. Download state is saved to UpgradeCache in shared preferences on
 * error, resume and finish. startDownload reads that state back to skip a finished download or
 * continue a partial one. checkUpdate reports a needed update to an UpgradeHandler, startDownload
 * fetches the file to a fixed path and signals onComplete, and install then opens that file.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.view.ToastUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

public class UpgradeManager {
    /**
     * The single controller; listeners, the current upgrade info and the download task all live in
     * this one object.
     */
    public static final UpgradeController2 instance = new UpgradeControllerImpl();

    /**
     * Each event is delivered to every registered listener in HashSet iteration order, which is
     * unspecified.
     */
    public interface UpgradeListener {
        void onStart(@NonNull UpgradeInfo2 upgradeInfo);

        void onDownloadPause();

        void onDownloadResume();

        void onProgress(long len, long total);

        void onError(int eid, String msg);

        void onComplete();
    }

    public interface UpgradeController2 {
        void startDownload(UpgradeInfo2 upgradeInfo, boolean force);

        void pause();

        void resume();

        @UiThread
        void addListener(UpgradeListener listener);

        @UiThread
        void removeListener(UpgradeListener listener);

        @UiThread
        void checkUpdate(Activity activity, UpgradeHandler handler);

        void install(Context context);
    }

    public interface UpgradeHandler {
        void onHandle(@NonNull UpgradeInfo upgradeInfo);
    }

    private static class UpgradeControllerImpl implements UpgradeController2, FileDownloader.Callback {
        /**
         * Reloaded from preferences at each startDownload; the callbacks save fresh UpgradeCache
         * objects rather than updating this one.
         */
        private UpgradeCache cache = new UpgradeCache();
        /**
         * A set, so adding the same listener twice registers it once. It is iterated directly, so
         * listeners must not add or remove listeners from inside a callback.
         */
        private HashSet<UpgradeListener> listeners = new HashSet<>(2);
        /**
         * Set by startDownload. While it is null, verifyFile reports failure and the callbacks
         * skip saving the cache.
         */
        @Nullable
        private UpgradeInfo2 info;
        /**
         * Created on the first startDownload and reused afterwards; before then pause and resume
         * skip it but still notify listeners.
         */
        @Nullable
        private FileDownloader.Task downloader;

        private UpgradeControllerImpl() {
        }

        @Override
        public void install(Context context) {
            File file = this.getApkFile();
            if (file.exists()) {
                Logger.debug(new Object[]{"current version : " + Build.VERSION.SDK_INT});
                if (Build.VERSION.SDK_INT < 24) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Uri uri;
                    try {
                        String currentPackageName = context.getPackageName();
                        Logger.debug(new Object[]{"current packageName : " + currentPackageName});
                        uri = FileProvider.getUriForFile(context, currentPackageName + ".mumusdk.upgrade.fileprovider", file);
                    } catch (IllegalArgumentException e) {
                        // No provider configured for the host app: relax the VM policy so a file:// uri can be used
                        StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder()).build());
                        uri = Uri.fromFile(file);
                    }

                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(1);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }

            }
        }

        private String getErrorText(int resId) {
            return MuMuApiImpl.getApplication().getString(resId);
        }

        @Override
        public void removeListener(UpgradeListener listener) {
            this.listeners.remove(listener);
        }

        /**
         * Listeners get onDownloadPause even when no download task exists yet.
         */
        @Override
        public void pause() {
            if (this.downloader != null) {
                this.downloader.pause();
            }

            Iterator iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                UpgradeListener listener = (UpgradeListener) iterator.next();
                listener.onDownloadPause();
            }

        }

        @Override
        @UiThread
        public void startDownload(UpgradeInfo2 upgradeInfo, boolean force) {
            this.info = upgradeInfo;
            File file = this.getApkFile();
            this.cache.load();
            if (this.downloader == null) {
                this.downloader = FileDownloader.newTask();
            }

            Iterator iterator;
            UpgradeListener listener;
            if (force || !this.cache.matches(upgradeInfo.getUrl(), upgradeInfo.getSize(), file.lastModified(), upgradeInfo.getMd5())) {
                // Continue from the cached progress only if the partial file is the one that was cached
                long offset = !force && this.cache.url.equals(upgradeInfo.getUrl()) && file.exists() && file.isFile() && this.cache.last == file.lastModified() ? this.cache.progress : 0L;
                // For example, with the same url, the file present and its mtime equal to the
                // cached one, a cached progress of 4096 starts the request at offset 4096; any
                // mismatch starts at 0.
                this.downloader.setRequest(new FileDownloader.Request(upgradeInfo.getUrl(), this.getDownloadDir(), "mumu_sdk_upgrade.apk", upgradeInfo.getSize(), offset));
                this.downloader.setCallback(this);
                this.downloader.start();
                iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    listener = (UpgradeListener) iterator.next();
                    listener.onStart(upgradeInfo);
                }
            } else {
                iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    listener = (UpgradeListener) iterator.next();
                    listener.onStart(upgradeInfo);
                }

                iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    listener = (UpgradeListener) iterator.next();
                    listener.onComplete();
                }
            }

        }

        @Override
        public void resume() {
            if (this.downloader != null) {
                this.downloader.resume();
            }

            Iterator iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                UpgradeListener listener = (UpgradeListener) iterator.next();
                listener.onDownloadResume();
            }

        }

        /**
         * Download-check hook: with no current info it reports failure; otherwise it compares the
         * file's MD5 with the expected one.
         */
        @Override
        @WorkerThread
        public boolean verifyFile(File file) {
            return this.info != null && FileMd5Util.verifyMd5(file, this.info.getMd5());
        }

        @Override
        public void addListener(UpgradeListener listener) {
            this.listeners.add(listener);
        }

        /**
         * Runs only after LoginEvents.prepareLogin reports ready, and checks activity.isFinishing
         * both before the request and before handling the reply. When no update is needed, a
         * leftover APK is deleted, and the toast appears only if the delete succeeded. Failures in
         * either step are only logged.
         */
        @Override
        public void checkUpdate(final Activity activity, final UpgradeHandler handler) {
            LoginEvents.prepareLogin(activity, new LoginEvents.LoginCallback() {
                @Override
                public void onReady(String deviceId) {
                    if (!activity.isFinishing()) {
                        // The request carries the app version code, package name and local signing
                        // MD5.
                        ApiClient.getInstance().getUpgradeInfo(DeviceInfo3.getAppVersionCode(), activity.getPackageName(), SignatureUtil.getLocalSignMd5(), new ApiCallback<UpgradeInfo>(activity) {
                            @Override
                            public void onSuccess(@Nullable UpgradeInfo envelope) {
                                Logger.debug(new Object[]{"UpgradeEnvelope onSuccess [envelope: " + envelope + "]"});
                                if (!activity.isFinishing()) {
                                    if (envelope != null && envelope.isNeedUpdate()) {
                                        handler.onHandle(envelope);
                                    } else {
                                        File file = getApkFile();
                                        if (file.exists() && file.delete()) {
                                            ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_clear_tips"));
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onError(int statusCode, String errMsg) {
                                Logger.error("getUpgradeInfo onError [errCode: " + statusCode + " msg: " + errMsg + "]");
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    Logger.error("upgrade check failed,skip:" + code + ":" + msg);
                }
            });
        }

        /**
         * Saves the url, the bytes received so far and the file's mtime with an empty md5. Because
         * matches() requires a non-empty md5, the next startDownload for this url resumes from
         * that progress instead of treating the file as complete.
         */
        @Override
        public void onError(int reason, long progress) {
            if (this.info != null) {
                (new UpgradeCache(this.info.getUrl(), progress, this.getApkFile().lastModified(), "")).save();
            }

            Iterator iterator = this.listeners.iterator();

            while (true) {
                UpgradeListener listener;
                String msg;
                // The enclosing loop runs once, because every path returns or throws. Reason codes
                // 1 to 6 map to localised messages, and any other code throws before any listener
                // is told.
                switch(reason) {
                    case 1:
                        msg = this.getErrorText(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_err_user_cancel"));
                        break;
                    case 2:
                        msg = this.getErrorText(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_err_net_error"));
                        break;
                    case 3:
                        msg = this.getErrorText(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_err_no_space"));
                        break;
                    case 4:
                        msg = this.getErrorText(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_err_check_error"));
                        break;
                    case 5:
                        msg = this.getErrorText(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_err_unknow_error"));
                        break;
                    case 6:
                        msg = this.getErrorText(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_connection_timeout"));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown error code");
                }

                while(iterator.hasNext()) {
                    listener = (UpgradeListener)iterator.next();
                    listener.onError(reason, msg);
                }

                return;
            }
        }

        @Override
        public void onProgress(long len, long total) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                UpgradeListener listener = (UpgradeListener)iterator.next();
                listener.onProgress(len, total);
            }

        }

        /**
         * Records the resumed position the same way onError does, empty md5 included, then
         * notifies listeners.
         */
        @Override
        public void onResumed(long progress) {
            if (this.info != null) {
                (new UpgradeCache(this.info.getUrl(), progress, this.getApkFile().lastModified(), "")).save();
            }

            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                UpgradeListener listener = (UpgradeListener)iterator.next();
                listener.onDownloadResume();
            }

        }

        /**
         * Stores the real md5 with the file's length and mtime. A later startDownload for the same
         * info then matches when that length equals the expected size, and skips the download.
         */
        @Override
        public void onFinished(File file) {
            if (this.info != null) {
                (new UpgradeCache(this.info.getUrl(), file.length(), file.lastModified(), this.info.getMd5())).save();
            }

            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                UpgradeListener listener = (UpgradeListener)iterator.next();
                listener.onComplete();
            }

        }

        /**
         * The APK always has the same name inside this folder, so every update uses the same path.
         */
        private String getDownloadDir() {
            return MuMuApiImpl.getApplication().getFilesDir().getPath() + File.separator + "mumusdk_upgrade";
        }

        private File getApkFile() {
            return new File(this.getDownloadDir(), "mumu_sdk_upgrade.apk");
        }
    }

    /**
     * Snapshot of one download: url, bytes written (progress), file mtime (last) and expected md5,
     * stored as four keys in one preferences file.
     */
    private static class UpgradeCache {
        private String url;
        private long progress;
        private long last;
        private String md5;

        private UpgradeCache() {
        }

        private UpgradeCache(String url, long progress, long last, String md5) {
            this.url = url;
            this.progress = progress;
            this.last = last;
            this.md5 = md5;
        }

        private void load() {
            // Missing keys default to empty strings and zeros, so a cache that was never saved
            // cannot match.
            SharedPreferences preferences = MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk_upgrade_cache", 0);
            this.url = preferences.getString("url", "");
            this.progress = preferences.getLong("progress", 0L);
            this.last = preferences.getLong("last", 0L);
            this.md5 = preferences.getString("md5", "");
        }

        private void save() {
            SharedPreferences.Editor editor = MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk_upgrade_cache", 0).edit();
            editor.putString("url", this.url);
            editor.putLong("progress", this.progress);
            editor.putLong("last", this.last);
            editor.putString("md5", this.md5);
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so a load right after save sees the new values.
            editor.apply();
        }

        /**
         * All six conditions must hold. For example, a saved progress of 5000 matches only when
         * len is 5000 and last equals the file's current mtime, so modifying or replacing the file
         * stops the match.
         */
        private boolean matches(String url, long len, long last, String md5) {
            return !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.md5) && this.url.equals(url) && this.md5.equals(md5) && this.progress == len && this.last == last;
        }
    }
}
