/*
 * Fixed pairs of an error code and its message, numbered 1001 to 1007.
 */
package com.brimemex.oneshare.util;

/**
 * Codes and messages given to IOneShareCallback.onShareFailedWithCode.
 */
public class ShareErrorCodes {
    public static final int TEXT_EMPTY_CODE = 1001;
    public static final String TEXT_EMPTY_MSG = "分享文本为空";

    public static final int NOT_READY_CODE = 1002;
    public static final String NOT_READY_MESSAGE = "没有待分享的内容";

    public static final int PLATFORM_UNSUPPORTED_CODE = 1003;
    public static final String PLATFORM_UNSUPPORTED_MESSAGE = "不支持该分享平台";

    /**
     * ShareHelper.failNotInstalled reports this pair.
     */
    public static final int NOT_INSTALLED_CODE = 1004;
    public static final String NOT_INSTALLED_MESSAGE = "未安装分享平台的应用";

    public static final int CANCELLED_CODE = 1005;
    public static final String CANCELLED_MESSAGE = "分享已取消";

    /**
     * ShareHelper.report and BiliShareHandler use this pair for any failure they do not otherwise
     * classify.
     */
    public static final int FAILED_CODE = 1006;
    public static final String FAILED_MESSAGE = "分享失败";

    public static final int EXCEPTION_CODE = 1007;
    public static final String EXCEPTION_MESSAGE = "分享异常";
}
