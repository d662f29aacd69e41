/*
 * Builds requests for the older endpoints from a request object. Builder gathers method, url, the
 * object and the class whose fields are read. build() runs ParamsEncoder.collect and encode to get
 * sorted string params, optionally adds a sign computed with the app key over them, and passes
 * everything to VolleyJsonRequest, which sends the map and parses the reply with Gson into
 * dataClass. The constructor is private, so Builder is the only way to create one. Setters may
 * come in any order, but all must precede build(), since params and sign are fixed there.
 */
package com.brimemex.onesdk.onesdkcore.net;

import com.android.volley.Response;
import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.userterm.net.SignUtil;

import java.util.TreeMap;

/**
 * 旧接口请求：请求对象的字段按 bodyClass 收集为表单参数，需要签名时加 sign（appKey 签名），
 * 应答解析为 dataClass
 */
public class ApiClient<T> extends VolleyJsonRequest<T> {

    private ApiClient(int method, String url, TreeMap<String, String> body, Class<T> dataClass,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, body, dataClass, listener, errorListener);
    }

    public static class Builder<T> {
        /**
         * Defaults to POST; signRequired starts false, so a sign param is added only after
         * setSignRequired(true).
         */
        private int method = Method.POST;
        private String url;
        private boolean signRequired;
        private RequestCommon body;
        private Class<?> bodyClass;
        private Class<T> dataClass;
        private Response.Listener<T> listener;
        private Response.ErrorListener errorListener;

        public Builder<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> setSignRequired(boolean signRequired) {
            this.signRequired = signRequired;
            return this;
        }

        public Builder<T> setBody(RequestCommon body) {
            this.body = body;
            return this;
        }

        /**
         * 请求对象按哪个类收集字段（RequestSender 传入请求对象自身的类）
         */
        public Builder<T> setResponseClass(Class<?> bodyClass) {
            this.bodyClass = bodyClass;
            return this;
        }

        public Builder<T> setDataClass(Class<T> dataClass) {
            this.dataClass = dataClass;
            return this;
        }

        public Builder<T> setListener(Response.Listener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public ApiClient<T> build() {
            // Fields of body are read through bodyClass and its superclasses, so passing a
            // superclass leaves the subclass's own fields out of both the params and the sign.
            TreeMap<String, String> params = ParamsEncoder.encode(ParamsEncoder.collect(body, bodyClass));
            if (signRequired) {
                // The sign is computed before the sign key is put, so it covers every other param
                // but not itself; the app key is read from OneSDKCore2 at build time.
                params.put("sign", SignUtil.sign(OneSDKCore2.getInstance().getAppKey(), params));
            }
            return new ApiClient<>(method, url, params, dataClass, listener, errorListener);
        }
    }
}
