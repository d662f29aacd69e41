/*
 * Maps a Volley request failure to a negative int code by checking its exception type in a fixed
 * order.
 */
package com.brimemex.onesdk.onesdkcore.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 请求错误码（请求签名见 com.brimemex.userterm.net.SignUtil）
 */
public final class SignUtil {

    private SignUtil() {
    }

    /**
     * -2 超时，-3 无法连接，-4 应答解析失败，-5 其他网络错误，-6 服务器错误（HTTP 4xx/5xx），
     * -7 鉴权失败，-1 其他。-2、-3、-5、-6 会切换域名。
     */
    public static int getErrorCode(VolleyError error) {
        if (error instanceof TimeoutError) {
            return -2;
        }
        // Must stay ahead of the NetworkError check: Volley's NoConnectionError extends
        // NetworkError, so reordering would turn -3 into -5.
        if (error instanceof NoConnectionError) {
            return -3;
        }
        if (error instanceof ParseError) {
            return -4;
        }
        if (error instanceof NetworkError) {
            return -5;
        }
        if (error instanceof ServerError) {
            return -6;
        }
        if (error instanceof AuthFailureError) {
            return -7;
        }
        // Also the result for a null error, since instanceof is false for null.
        return -1;
    }
}
