/*
 * Maps an error by instanceof checks, and the first match wins.
 */
package com.brimemex.fatigue.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Volley错误转为SDK错误码。-5超时、-3无连接、-2网络错误：调用方按网络异常处理并切换域名；
 * -6服务端错误只切换域名；其余错误放行。
 */
public class ErrorCodeMapper {
    public static int getErrorCode(VolleyError error) {
        if (error instanceof TimeoutError) {
            return -5;
        } else if (error instanceof NoConnectionError) {
            return -3;
        } else if (error instanceof NetworkError) {
            return -2;
        } else if (error instanceof ServerError) {
            return -6;
        } else if (error instanceof AuthFailureError) {
            return -4;
        } else if (error instanceof ParseError) {
            return -7;
        }
        // Any other error, including a plain VolleyError, gives -1.
        return -1;
    }
}
