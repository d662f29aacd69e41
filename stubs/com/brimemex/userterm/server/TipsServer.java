// Stand-in for the user-terms tips server (/newapi/tips/check and /newapi/tips/agree on the core
// domain; its real host is a placeholder, tests point DomainConfig at url() through the
// "oneSdk.coreDomain" entry of oneSDKConfig.json). It keeps, per user (the device ndid) and terms
// version (the channelId the client sends, UserTermApi.init's contractVersion), whether the user
// agreed: check answers status 1 once agreed, else status 0 with the tips to show.
package com.brimemex.userterm.server;

import com.brimemex.fatigue.server.SignedFormServer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TipsServer extends SignedFormServer {
    public static final String CHECK = "/newapi/tips/check";
    public static final String AGREE = "/newapi/tips/agree";

    private final Set<String> agreed = new HashSet<>();

    public TipsServer(String appKey) throws IOException {
        super(appKey, CHECK, AGREE);
    }

    @Override
    protected JSONObject answer(String path, Map<String, String> params, String ip) throws Exception {
        String version = params.get("channelId");
        String key = params.get("appId") + "/" + new JSONObject(params.get("device")).getString("ndid") + "/" + version;
        JSONObject answer = new JSONObject().put("code", 0).put("message", "success");
        if (AGREE.equals(path)) {
            agreed.add(key);
            return answer;
        }
        JSONObject result = new JSONObject().put("status", agreed.contains(key) ? 1 : 0);
        if (!agreed.contains(key)) {
            result.put("tipsConfig", new JSONObject()
                    .put("contentPart1", "&lt;p&gt;请阅读并同意用户协议（版本" + version + "）&lt;/p&gt;")
                    .put("contentPart2", "&lt;p&gt;不同意用户协议将无法使用游戏服务&lt;/p&gt;"));
        }
        return answer.put("result", result);
    }
}
