// Stand-in for the game-management (gmapi) server of the redeem code and role list endpoints
// (/c/api/redeemCode/verify, /c/api/get/roles; its real host is a placeholder, tests point
// DomainConfig at url() through the "oneSdk.gmapiDomain" entry of oneSDKConfig.json). It knows the
// redeem codes a test gave it (addRedeemCode), each redeemable once per role, and the roles a test
// gave it (addRole), listed per user and, when asked, per server.
package com.brimemex.fatigue.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RedeemServer extends SignedFormServer {
    public static final String VERIFY = "/c/api/redeemCode/verify";
    public static final String ROLES = "/c/api/get/roles";

    private final Set<String> codes = new HashSet<>();
    private final Set<String> redeemed = new HashSet<>();
    private final List<JSONObject> roles = new ArrayList<>();

    public RedeemServer(String appKey) throws IOException {
        super(appKey, VERIFY, ROLES);
    }

    public synchronized void addRedeemCode(String code) {
        codes.add(code);
    }

    public synchronized void addRole(String userId, int serverId, String roleId, String roleName, int level) throws Exception {
        roles.add(new JSONObject().put("userId", userId).put("serverId", String.valueOf(serverId)).put("serverName", serverId + "服")
                .put("roleId", roleId).put("roleName", roleName).put("lev", level).put("lastLogin", String.valueOf(System.currentTimeMillis())));
    }

    @Override
    protected JSONObject answer(String path, Map<String, String> params, String ip) throws Exception {
        String userId = params.get("userId");
        if (userId == null || userId.isEmpty()) {
            return error(20001, "userId为空");
        }
        if (ROLES.equals(path)) {
            JSONArray list = new JSONArray();
            for (JSONObject role : roles) {
                if (role.getString("userId").equals(userId)
                        && (!params.containsKey("serverId") || role.getString("serverId").equals(params.get("serverId")))) {
                    list.put(role);
                }
            }
            return new JSONObject().put("code", 0).put("message", "success").put("result", list);
        }
        String code = params.get("redeemCode");
        if (!codes.contains(code)) {
            return error(60001, "兑换码不存在");
        }
        if (!redeemed.add(code + "/" + params.get("serverId") + "/" + params.get("roleId"))) {
            return error(60002, "该角色已兑换过此兑换码");
        }
        return new JSONObject().put("code", 0).put("message", "兑换成功");
    }
}
