/*
 * Provides two extension queries: an asynchronous IP-info lookup and a blocking credential
 * request. The IP-info lookup runs a UserIpTask and turns its three outcomes into success or
 * failure calls on IGetUserIpCallback. The credential request builds a signed form POST and
 * returns either the raw response body or a small code/message JSON error. Both reject empty input
 * and a network type of -1 before doing any work. The credential path fills a RequestCommon with
 * user, token, branch and timestamp, adds platform, extra and device JSON through addCommonParams,
 * signs the map with the game secret, adds the signature as "sign", and sends it through postSync
 * to the URL held by DomainConfig.
 */
package com.brimemex.fatigue.extension;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.brimemex.fatigue.bean.Device;
import com.brimemex.fatigue.bean.ExtraJson;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.extension.net.bean.UserIpInfoResult;
import com.brimemex.fatigue.extension.open.IGetUserIpCallback;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.task.UserIpTask;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.wellevia.framework.base.NetworkUtils;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.userterm.net.SignUtil;
import com.brimemex.fatigue.util.SdkInfoReader;
import com.wellevia.cloud.info.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionApi {

    private static final String TAG_PREFIX = "FatiguePlatform";

    /**
     * Checks the IP and the network synchronously and reports those failures straight to the
     * callback; otherwise the result arrives later through the task's ResultCallback. A null
     * callback is allowed, because every branch checks it before calling.
     */
    public void getIpInfo(Context context, int gameId, String gameSecret,
                          String ip, final IGetUserIpCallback userIpCallback) {
        if (TextUtils.isEmpty(ip)) {
            Logger.debug(TAG_PREFIX, "getIpInfo ip is null, ip=" + ip);
            if (userIpCallback != null) {
                // Code 50003 marks a null or empty IP, and no task is created in that case.
                userIpCallback.onQueryFail(50003,"IP为空");
            }
            return;
        }
        NetworkUtils netUtile = NetworkUtils.getInstance(context);
        int netType = netUtile.getNetworkType();
        // A network type of -1 is treated as no connection and reported with code -1.
        if (netType == -1) {
            Logger.debug(TAG_PREFIX, "getIpInfo Network error");
            if (userIpCallback != null) {
                userIpCallback.onQueryFail(-1, "网络连接超时");
            }
            return;
        }

        UserIpTask task = UserIpTask.create(context, gameId, gameSecret, ip, new
                ResultCallback<UserIpInfoResult>() {

                    @Override
                    public void onError(int errorNo, String errorMessage) {
                        Logger.debug(TAG_PREFIX, "getIpInfo onError code=" + errorNo + " msg=" + errorMessage);
                        if (userIpCallback != null) {
                            // Codes -5, -3 and -2 from the task all get the network-timeout
                            // message, replacing whatever message came with them, while the
                            // original code is still passed on.
                            if (errorNo == -5 || errorNo == -3 || errorNo == -2) {
                                errorMessage = "网络链接超时";
                            }

                            // Falls back to a generic service-error message, so the callback never
                            // receives an empty message from this path.
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = "服务异常";
                            }
                            userIpCallback.onQueryFail(errorNo, errorMessage);
                        }
                    }

                    @Override
                    public void onFail(int error, String errorMessage) {
                        Logger.debug(TAG_PREFIX, "getIpInfo onFail code=" + error + " msg=" + errorMessage);
                        if (userIpCallback != null) {
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = "服务异常";
                            }
                            userIpCallback.onQueryFail(error, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess(UserIpInfoResult result, String msg) {
                        Logger.debug(TAG_PREFIX, "getIpInfo onSuccess code=" + GsonUtil2.toJson(result) + ", " +
                                "msg=" + msg);
                        // A success with no result object becomes a failure with code -1, so
                        // onQuerySuccess only ever receives a non-null result.
                        if (result == null || result.getResult() == null) {
                            if (userIpCallback != null) {
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "服务异常";
                                }
                                userIpCallback.onQueryFail(-1, msg);
                            }
                        } else {
                            if (userIpCallback != null) {
                                userIpCallback.onQuerySuccess(result.getResult());
                            }
                        }
                    }
                });
        // Nothing is sent until execute runs; the outcome is delivered only through the callback
        // above.
        task.execute();
    }

    /**
     * Blocks and returns a JSON string in every case: either the server body unchanged or a
     * code/message object from buildErrorJson. Error codes are -10005 for an empty branch name,
     * -10007 for no network, and -1 for a main-thread call or a failed request.
     */
    public String getCredentialInfo(Context context, int gameId, String gameSecret, String branchName) {
        Logger.debug(TAG_PREFIX, "[getCredentialInfo] branchName=" + branchName);
        if (TextUtils.isEmpty(branchName)) {
            Logger.debug(TAG_PREFIX, "[getCredentialInfo] branchName is null, branchName=" + branchName);
            return buildErrorJson(-10005, "BranchName为空");
        }
        NetworkUtils netUtile = NetworkUtils.getInstance(context);
        int netType = netUtile.getNetworkType();
        if (netType == -1) {
            Logger.debug(TAG_PREFIX, "[getCredentialInfo] Network error");
            return buildErrorJson(-10007, "网络连接超时");
        }

        // This check runs after the input and network checks, so those two errors are still
        // returned on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {//检验是否是主线程
            Logger.error(TAG_PREFIX + "getCredentialInfo can't run on main thread");
            return buildErrorJson(-1, "getCredentialInfo can't run on main thread");
        }
        RequestCommon request = new RequestCommon(gameId);
        request.setUserId(OneUtil.getUserId());
        request.setToken(OneUtil.getToken());
        request.setBranchName(branchName);
        // The timestamp is set before signing so that it is covered by the signature.
        request.setT(String.valueOf(System.currentTimeMillis()));
        // Common params must be added before buildSign, because the signature is computed over
        // request.getMap() as it is at that moment.
        addCommonParams(request, context);
        String sign = buildSign(request, gameSecret);
        Map<String, String> params = request.getMap();
        // The signature is put into the map that is sent only after it has been computed.
        params.put("sign", sign);

        String result = null;
        try {
            // 10 * 1000 gives a 10 000 ms timeout, applied separately to connect and to read.
            result = postSync(DomainConfig.getCredentialUrl(), params, 10 * 1000);
        } catch (Exception e) {
            Logger.error("[getCredentialInfo] postSync error exception=" + e.getMessage());
            result = buildErrorJson(-1, "服务异常");
        }
        // postSync returns null on any exception or when no response stream is available, so an
        // empty result becomes the -1 service-error JSON.
        if (TextUtils.isEmpty(result)) {
            result = buildErrorJson(-1, "服务异常");
        }
        Logger.debug(TAG_PREFIX, "[getCredentialInfo] do requestSync result=" + result);
        return result;
    }

    /**
     * For example, (-1, "x") gives {"code":-1,"message":"x"}. A JSONException is only logged, so a
     * JSON object string is always returned.
     */
    public static String buildErrorJson(int errorCode, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", errorCode);
            json.put("message", msg);
        } catch (JSONException e) {
            Logger.error("[buildErrorJson] json exception=" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Sends params as a form-encoded POST body and returns the response decoded as UTF-8. For any
     * non-200 status it reads the error stream, so server error bodies are still returned. Returns
     * null on any exception; timeOut is in milliseconds.
     */
    public static String postSync(String urlString, Map<String, String> params, int timeOut) {
        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(timeOut);
            urlConnection.setReadTimeout(timeOut);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // With null or empty params no body is written.
            if (params != null && params.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    // Keys and values are UTF-8 URL-encoded and joined in the map's iteration
                    // order, so {a=1, b=x y} becomes a=1&b=x+y.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(URLEncoder.encode(next.getKey(), "UTF-8"));
                    stringBuilder.append("=");
                    stringBuilder.append(URLEncoder.encode(next.getValue(), "UTF-8"));

                }
                out = urlConnection.getOutputStream();
                out.write(stringBuilder.toString().getBytes("UTF-8"));
                out.flush();
            }

            // getResponseCode sends the request and waits for the status line.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
            } else {
                in = urlConnection.getErrorStream();
            }

            String result = null;
            // getErrorStream may return null, in which case the result stays null.
            if (in != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // Reads the stream into memory in 1024-byte chunks until read returns -1.
                while ((len = in.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }

                result = byteArrayOutputStream.toString("UTF-8");
            }

            return result;
        } catch (Exception e) {
            Logger.debug(TAG_PREFIX, "[postSync] e=" + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {

                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {

                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }
    }


    /**
     * Returns the one shared instance, which is created when the holder class is first loaded.
     */
    public static ExtensionApi getInstance() {
        return SingletonHolder.instance;
    }

    private ExtensionApi() {

    }

    /**
     * The signature covers every entry in the request map, so all fields must be set before this
     * is called.
     */
    protected String buildSign(RequestCommon request, String gameSecret) {
        return SignUtil.sign(gameSecret, request.getMap());
    }

    /**
     * Sets the platform id, sending a platform OS of 0 as 1 and any other value as it is. It then
     * attaches the extra and device data, each serialized to a JSON string.
     */
    protected void addCommonParams(RequestCommon request, Context context) {
        //平台Id
        request.setPlatformId(DeviceInfo.getPlatformOS() == 0 ? 1 : DeviceInfo.getPlatformOS());

        //Extra处理
        ExtraJson extra = new ExtraJson();
        extra.setSubchannelId(String.valueOf(OneUtil.getSubChannelId()));
        String uchannel = SdkInfoReader.getUchannel();
        // uchannel is set only when it is non-empty; otherwise that field is left unset.
        if (!TextUtils.isEmpty(uchannel)) {
            extra.setUchannel(uchannel);
        }

        String extraJson = GsonUtil2.toJsonExposed(extra, ExtraJson.class);
        Logger.debug(TAG_PREFIX, "[Net] addParams extra=" + extraJson);
        request.setExtraJson(extraJson);

        //devceJson处理
        String uuid = DeviceInfo2.getDeviceUuid(context);
        Device deiceJson = new Device();
        // If any device getter throws, the fields set so far are kept and the rest stay unset. The
        // device JSON is still serialized and attached.
        try {
            deiceJson.setDeviceId(uuid);
            deiceJson.setDeviceModel(DeviceInfo2.getModelName());
            deiceJson.setDeviceSys(DeviceInfo2.getOsVersion());
            // The same device UUID serves as both device id and ndid.
            deiceJson.setNdid(uuid);
            deiceJson.setUdid(DeviceInfo2.getDfgaUdid(context));
            deiceJson.setIdfa(DeviceInfo2.getMiitOaid(context));
            deiceJson.setDeviceType(DeviceInfo2.getDeviceModel());
            // The app version is sent as versionName-versionCode, for example 2.1-21.
            deiceJson.setAppVersion(DeviceInfo2.getVersionName(context) + "-" + DeviceInfo2.getVersionCode(context));
            deiceJson.setSdkVersion("6.3.0");
            deiceJson.setPackageName(context.getPackageName());
        } catch (Exception e) {
            Logger.debug(TAG_PREFIX, "[Net] device e=" + e.getMessage());
        }
        String deiceJsonStr = GsonUtil2.toJsonExposed(deiceJson, Device.class);
        Logger.debug(TAG_PREFIX, "[Net] addParams deiceJson=" + deiceJsonStr);
        request.setDevice(deiceJsonStr);
    }


    /**
     * Class initialization runs once, on first access from getInstance, which makes creation of
     * the instance lazy.
     */
    private static class SingletonHolder {
        public static final ExtensionApi instance = new ExtensionApi();
    }
}
