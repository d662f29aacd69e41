package com.brimemex.onesdk.bridge.callback;

/**
 * 获取用户拥有的角色列表回调
 */
public interface IGetUserRoleInfoCallback {
    // code为错误码，message为错误信息，jsonOfUserRoleInfoBeanList为WMOneUserRoleInfo列表的字符串，格式如下：
    // "[{"serverId": 服务器id（如101、1等,
    //    "serverName": 服务器名，
    //    "roleId": 角色id,
    //    "roleName": 角色名,
    //    "roleLevel": 角色等级
    //   },
    //   ......
    //   ]"
    void onGetUserRoleInfo(final int code, final String message, final String jsonOfUserRoleInfoBeanList);
}
