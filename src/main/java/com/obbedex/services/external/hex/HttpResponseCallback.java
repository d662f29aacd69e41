/*
 * Single method that HttpClient.execute calls after its last attempt, first on the request's
 * callback.
 */
package com.obbedex.services.external.hex;

/**
 * HttpClient 的响应回调：response 为响应内容，失败时为 null 并给出 error。返回 true 表示已处理，
 * 否则再交给 HttpClient.init 时设置的回调。
 */
public interface HttpResponseCallback {

    boolean onResponse(String response, String error);
}
