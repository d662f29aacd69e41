/*
 * Holds a batch of local files with the metadata that places them remotely, and tracks a result
 * code for each file. Each constructor checks every file up front and wraps it in a FileEntry with
 * an error code. A caller then walks the entries through the shared currentIndex: the prepare
 * methods build remote paths, the getCurrent, setCurrentResult and recordSuccess methods read or
 * update the entry at that index, and nextFile advances it. isIndexExhausted ends a pass and
 * rewinds the index to 0, and toErrorJson and getSuccessEntries summarise the batch from the codes
 * left on each entry.
 */
package com.wellevia.android.library.debugsdk.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import core.context.ContextHolder;

import com.wellevia.android.library.debugsdk.util.DLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  待上传的文件模型
 */
public class CosFileModel {
    public static final int UNSET = -1;

    // 1. 初始属性
    private String moduleName;
    private String appKey;
    private String sdkVersion;
    private String platform;
    private String productName;
    private String region;
    private String channel;
    private String remoteDir;
    private String userId;
    private String deviceId;
    private int fileType;
    private String description;
    private int uploadMode;

    // 2. 运行时生成数据
    private int currentIndex;
    /**
     * One entry per input file, in the order of the list passed to the constructor; built once in
     * createEntries and not resized afterwards in this class.
     */
    private List<FileEntry> fileEntries;

    /**
     * This form sets fileType and uploadMode, while remoteDir and description stay null.
     */
    public CosFileModel(List<File> files, String moduleName, String appKey, String sdkVersion, String platform,
                         String productName, String region, String channel, String userId, String deviceId, int fileType, int uploadMode) {
        this.moduleName = moduleName;
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
        this.platform = platform;
        this.productName = productName;
        this.region = region;
        this.channel = channel;
        this.userId = userId;
        this.deviceId = deviceId;
        this.fileType = fileType;
        this.uploadMode = uploadMode;
        this.currentIndex = 0;
        createEntries(files);
    }

    /**
     * This form sets remoteDir and description but not fileType or uploadMode, which keep the int
     * default 0, so isSingleFileMode returns false for it.
     */
    public CosFileModel(List<File> files, String moduleName, String appKey, String sdkVersion, String platform,
                        String productName, String region, String channel, String remoteDir, String userId, String deviceId, String description) {
        this.moduleName = moduleName;
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
        this.platform = platform;
        this.productName = productName;
        this.region = region;
        this.channel = channel;
        this.remoteDir = remoteDir;
        this.userId = userId;
        this.deviceId = deviceId;
        this.description = description;
        this.currentIndex = 0;
        createEntries(files);
    }
    /**
     * Checks run in order and the first one that fails decides the code, so a missing path gets
     * 110 without reaching the later checks. Only a file that exists, is a regular file, is
     * readable and is non-empty gets 1001. Example: an existing directory fails isFile and gets
     * 109, and a readable zero-byte file gets 111. Reason stays null at this stage.
     */
    private void createEntries(List<File> files) {
        fileEntries = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (!file.exists()) {
                fileEntries.add(new FileEntry(file, null, 110));
            } else if (!file.isFile()) {
                fileEntries.add(new FileEntry(file, null, 109));
            } else if (!file.canRead()) {
                fileEntries.add(new FileEntry(file, null, 112));
            } else if (file.length() == 0) {
                fileEntries.add(new FileEntry(file, null, 111));
            } else {
                fileEntries.add(new FileEntry(file, null, 1001));
            }
        }
    }

    /**
     * Requires at least one entry and a non-empty moduleName, appKey and productName;
     * TextUtils.isEmpty treats null and "" alike. Entry codes are not checked, so a batch whose
     * files all failed the checks still counts as valid.
     */
    public boolean isValid() {
        boolean valid = fileEntries != null && fileEntries.size() > 0
                && !TextUtils.isEmpty(moduleName)
                && !TextUtils.isEmpty(appKey)
                 && !TextUtils.isEmpty(productName);
        return valid;
    }

    /**
     * No bounds check here; going past the end is caught later by isIndexExhausted or by the range
     * guards in the getCurrent methods.
     */
    public void nextFile() {
        this.currentIndex += 1;
    }

    /**
     * Returns 0 both when the index is out of range and when the slot is null, so a 0 alone does
     * not prove that an entry exists.
     */
    public int getCurrentErrorCode() {
        if (fileEntries != null && currentIndex < fileEntries.size()) {
            FileEntry entry = fileEntries.get(currentIndex);
            return entry == null ? 0 : entry.errorCode;
        }
        return 0;
    }

    public String getCurrentReason() {
        if (fileEntries != null && currentIndex < fileEntries.size()) {
            FileEntry entry = fileEntries.get(currentIndex);
            return entry == null ? null : entry.reason;
        }
        return null;
    }

    /**
     * Joins each entry's remote path with commas and then drops the trailing comma, e.g. paths "a"
     * and "b" build "a,b," and return "a,b". An entry with no path yet contributes the text
     * "null".
     */
    public String getAllRemotePaths() {
        StringBuilder sb = new StringBuilder();
        for (FileEntry entry : fileEntries) {
            sb.append(entry.remotePath);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Unlike recordSuccess, this overwrites the current entry's code and reason whatever code it
     * held before.
     */
    public void setCurrentResult(int errorCode, String reason) {
        if (fileEntries != null && currentIndex < fileEntries.size()) {
            FileEntry entry = fileEntries.get(currentIndex);
            if (entry != null) {
                entry.setErrorCode(errorCode);
                entry.setReason(reason);
            }
        }
    }

    /**
     * 准备自定义文件上传路径(一个自定义文件对应一个自定义文件夹)
     */
    public void prepareCustomPaths(String productKey) {
        // appVersion is versionName followed by versionCode in parentheses, e.g. "2.1" and 21 give
        // "2.1(21)"; if the package lookup throws, the package name is used instead.
        Context context = ContextHolder.appContext;
        String appVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = context.getPackageName();
        }
        String buildVersion = "1.5.7.0";
        // productKey is prepended with no separator, so it needs its own trailing separator to
        // stand as a separate segment. Every entry gets a path, including entries that failed the
        // checks in createEntries.
        for (FileEntry fileModel : fileEntries) {
            fileModel.setRemotePath(productKey +
                    "customFile" + File.separator +
                    productName + File.separator +
                    appKey + File.separator +
                    "android" + File.separator +
                    buildVersion + File.separator +
                    appVersion + File.separator +
                    moduleName + File.separator +
                    fileModel.file.getName());
        }
    }

    /**
     * 准备日志上传路径(一个日志文件对应一个模块)
     */
    public void prepareLogPaths(String productKey) {
        // Example: productKey "k/", productName "P", appKey "A", moduleName "M" and file "a.log"
        // give "k/logFile/P/A/android/M/a.log" on Android, where File.separator is "/".
        for (FileEntry fileModel : fileEntries) {
            fileModel.setRemotePath(productKey +
                    "logFile" + File.separator +
                    productName + File.separator +
                    appKey + File.separator +
                    "android" + File.separator +
                    moduleName + File.separator +
                    fileModel.file.getName());
        }
    }

    /**
     * 准备报告文件上传路径
     */
    public void prepareReportPath(String productKey) {

        // Only the current entry gets a path, and only while its code is still 1001, so entries
        // that failed the checks or already carry a recorded result are left unchanged.
        if (fileEntries != null && currentIndex < fileEntries.size()) {
            FileEntry entry = fileEntries.get(currentIndex);
            if (entry != null && entry.getErrorCode() == 1001) {
                String buildVersion = "1.5.7.0";
                String appVersion;
                Context context = ContextHolder.appContext;
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    appVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    appVersion = context.getPackageName();
                }
                // A segment from DLogUtil.generateUUID() sits between remoteDir and the file name;
                // calling this again for the same entry replaces the earlier path.
                entry.setRemotePath(productKey + "reportFile" + File.separator +
                        productName + File.separator +
                        appKey + File.separator +
                        "android" + File.separator +
                        buildVersion + File.separator +
                        appVersion + File.separator +
                        remoteDir + File.separator +
                        DLogUtil.generateUUID() + File.separator +
                        entry.getFile().getName());

            }
        }
    }

    /**
     * Throws rather than returning a default, so a caller can tell a missing list or a
     * past-the-end index apart from a null slot, which returns null.
     */
    public File getCurrentFile() throws Exception {
        if (fileEntries == null) {
            throw new NullPointerException("fileModelList is null");
        }

        if (currentIndex >= fileEntries.size()) {
            throw new IndexOutOfBoundsException("Index: " + currentIndex + ", Size: " + fileEntries.size());
        }

        FileEntry fileModel = fileEntries.get(currentIndex);
        return fileModel == null ? null : fileModel.file;
    }

    public List<FileEntry> getFileEntries() {
        return fileEntries;
    }

    /**
     * Lists entries whose code is anything but 1001: those that failed the checks in
     * createEntries, plus those whose code was changed by recordSuccess or setCurrentResult.
     * Returns null, not "[]", when the model is invalid or no entry qualifies.
     */
    public String toErrorJson() {
        String errorJson = null;

        if (isValid()) { // 主要内容完整才会执行
            JSONArray array = new JSONArray();
            for (int i = 0; i < fileEntries.size(); i++) {
                FileEntry entry = fileEntries.get(i);
                if (entry != null && entry.getFile() != null && entry.errorCode != 1001) {
                    try {
                        JSONObject fileObject = new JSONObject();
                        fileObject.putOpt("filePath", entry.file == null ? "" : entry.file.getPath());
                        fileObject.putOpt("errorCode", entry.errorCode);
                        fileObject.putOpt("reason", entry.reason == null ? "" : entry.reason);
                        array.put(fileObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (array.length() > 0) {
                errorJson = array.toString();
            }
        }
        return errorJson;
    }

    /**
     * Rewinds currentIndex to 0 as a side effect whenever it reports true, so a second call right
     * after returns false and the next pass starts at the first entry.
     */
    public boolean isIndexExhausted() {
        boolean exhausted = currentIndex >= fileEntries.size();
        if (exhausted) {
            currentIndex = 0; // 重置index
        }
        return exhausted;
    }

    /**
     * Treats an out-of-range index or a null slot as failed; an entry counts as not failed only
     * while its code is still 1001.
     */
    public boolean isCurrentFailed() {
        if (fileEntries != null && currentIndex < fileEntries.size()) {
            FileEntry entry = fileEntries.get(currentIndex);
            return entry == null || entry.errorCode != 1001;
        }
        return true;
    }

    public int getFileCount() {
        return fileEntries == null ? 0 : fileEntries.size();
    }

    /**
     * True only for uploadMode 1 with exactly one entry.
     */
    public boolean isSingleFileMode() {
        return uploadMode == 1 && fileEntries.size() == 1;
    }

    /**
     * Selects entries that have a file, a remote path and code 0. createEntries never assigns 0,
     * so an entry qualifies only after recordSuccess or setCurrentResult stores 0 and a prepare
     * method sets its path. Returns null rather than an empty list when isValid fails.
     */
    public List<FileEntry> getSuccessEntries() {
        List<FileEntry> successEntries = null;
        if (isValid()) { // 主要内容完整才会执行
            successEntries = new ArrayList<>();
            for (int i = 0; i < fileEntries.size(); i++) {
                FileEntry entry = fileEntries.get(i);
                if (entry != null
                        && entry.getFile() != null
                        && entry.getRemotePath() != null
                        && entry.errorCode == 0) {
                    successEntries.add(entry);
                }
            }
        }
        return successEntries;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Any exception from getCurrentFile, such as an index past the end, is printed and turned into
     * null.
     */
    public String getCurrentFilePath() {
        try {
            return getCurrentFile() == null ? null : getCurrentFile().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getChannel() {
        return channel;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Null when the index is out of range, when the slot is null, or when no prepare method has
     * set a path yet.
     */
    public String getCurrentRemotePath() {
        if (fileEntries != null && currentIndex < fileEntries.size()) {
            FileEntry fileModel = fileEntries.get(currentIndex);
            return fileModel == null ? null : fileModel.getRemotePath();
        }
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRemoteDir() {
        return remoteDir;
    }

    public int getFileType() {
        return fileType;
    }

    public String getDescription() {
        return description;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Inner, non-static class, so each entry keeps a reference to its CosFileModel. errorCode
     * starts as the check result from createEntries and can later be overwritten with an upload
     * result.
     */
    public class FileEntry {
        private File file;
        private String remotePath;
        private String reason;
        private int errorCode;

        public FileEntry(File file, String reason, int errorCode) {
            this.file = file;
            this.reason = reason;
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getReason() {
            return reason;
        }

        public String getRemotePath() {
            return remotePath;
        }

        public File getFile() {
            return file;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setRemotePath(String remotePath) {
            this.remotePath = remotePath;
        }
    }

    /**
     * Writes only if the current entry still holds 1001, so codes from failed checks are kept, and
     * a second call for the same entry has no effect unless the first one stored 1001.
     */
    public void recordSuccess(int resultCode, String message) {
        if (fileEntries != null && currentIndex < fileEntries.size()) {
            FileEntry fileModel = fileEntries.get(currentIndex);
            if (fileModel != null && fileModel.errorCode == 1001) {
                fileModel.setErrorCode(resultCode);
                fileModel.setReason(message);
            }
        }
    }

}
