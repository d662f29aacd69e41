/*
 * Groups the nested callback types that ExtensionAPI reports through. Several of them report
 * success and failure through separate methods, and each failure carries a message code and prompt
 * text.
 */
package com.brimemex.onefunction.open.callback;

import com.brimemex.fatigue.cdkey.net.bean.UserActiveQualification;
import com.brimemex.fatigue.extension.net.bean.UserIpInfo;
import com.brimemex.fatigue.redeem.net.bean.UserRoleInfoResult;

import java.util.List;

/**
 * 周边功能（ExtensionAPI）回调
 */
public interface IExtensionCallback {

    // 兑换码兑换结果
    interface IVerifyRedeemCallback {
        /**
         * Same shape as fatigue.redeem.open.IVerifyRedeemCallback, with message in place of msg.
         */
        void verifyRedeem(boolean success, String message);
    }

    // 角色列表
    interface IGetUserRoleInfoCallback {
        /**
         * Mirrors fatigue.redeem.open.IGetUserRoleInfoCallback and uses UserRoleInfoResult's
         * beans, so no conversion is needed between the two.
         */
        void onGetUserRoleInfo(int messageCode, String promptMessage, List<UserRoleInfoResult.UserRoleInfoBean> userRoleInfoList);
    }

    // 是否需要激活码
    interface IQueryActCodeCallback {
        void onQuerySuccess(boolean needActCode, int messageCode, String promptMessage);

        void onQueryFail(int messageCode, String promptMessage);
    }

    // 激活码兑换结果
    interface IExchangeActCodeCallback {
        void onExchangeSuccess();

        void onExchangeFail(int messageCode, String promptMessage);
    }

    // IP信息
    interface IGetUserIpCallback {
        void onQuerySuccess(UserIpInfo ipInfo);

        void onQueryFail(int messageCode, String promptMessage);
    }

    // 扫码结果
    interface IScanResultCallback {
        /**
         * Same signature as fatigue.qrcode.open.IScanResultCallback, so one object can implement
         * both.
         */
        void onScanResult(String codeType, String codeLink);
    }

    // PC扫码登录结果
    interface IScanLoginCallback {
        /**
         * Mirrors fatigue.qrcode.open.IScanLoginCallback.
         */
        void iScanLoginCallback(boolean isSuccess);
    }

    // 激活码弹窗结果
    interface IOpenCdkeyCetifyCallback {
        void cdkeyPass(int messageCode, String promptMessage);

        void cdkeyFail(int messageCode, String promptMessage);
    }

    // 用户激活资格
    interface IQueryUserActiveQualificationCallback {
        void onQuerySuccess(UserActiveQualification userActiveQualification);

        void onQueryFail(int messageCode, String promptMessage);
    }
}
