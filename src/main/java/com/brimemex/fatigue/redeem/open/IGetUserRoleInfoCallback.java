/*
 * Delivers a role-list query outcome, its message, and UserRoleInfoResult's role beans.
 */
package com.brimemex.fatigue.redeem.open;

import com.brimemex.fatigue.redeem.net.bean.UserRoleInfoResult;

import java.util.List;

/**
 * 角色列表查询结果：code 为0时成功
 */
public interface IGetUserRoleInfoCallback {
    void onGetUserRoleInfo(int code, String msg, List<UserRoleInfoResult.UserRoleInfoBean> roleInfoList);
}
