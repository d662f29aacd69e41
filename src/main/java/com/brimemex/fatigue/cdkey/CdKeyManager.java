/*
 * Enum singleton that forwards each CD-key and activity-code request to one CdkeyDialog, created
 * when the enum is initialized. Configuration calls and dialog or query calls all go to that same
 * instance. Settings made through setLogEnabled or configure therefore reach the same object that
 * later shows dialogs.
 */
package com.brimemex.fatigue.cdkey;

import android.content.Context;

import com.brimemex.fatigue.cdkey.open.IExchangeActCodeCallback;
import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.cdkey.open.IPreQueryActCodeCallback;
import com.brimemex.fatigue.cdkey.open.IQueryActCodeCallback;

public enum CdKeyManager {
    INSTANCE;

    /**
     * Created eagerly with the enum constant; this class never reassigns it.
     */
    private CdkeyDialog delegate = new CdkeyDialog();


    public void openCdKeyCertify(Context context, int serverId, int roleLevel, String ext, IOpenCdkeyCetifyCallback callback) {
        if(delegate != null) {
            delegate.showDialog(context, serverId,  roleLevel, ext, callback);
        }
    }


    /**
     * Maps the log flag onto the delegate's toast setting.
     */
    public void setLogEnabled(boolean isShow) {
        if(delegate != null) {
            delegate.setShowToast(isShow);
        }
    }

    public void configure(int width,int height) {
        if(delegate != null) {
            delegate.setDialogSize(width,height);
        }
    }

    /**
     * Takes the role level as a String here, while openCdKeyCertify takes an int; all arguments
     * pass through unchanged.
     */
    public void queryActCode(Context context, int serverId, String rolelevel, int cdkeyCertifyState, IQueryActCodeCallback callback) {
        if(delegate != null) {
            delegate.queryActCode(context, serverId, rolelevel, cdkeyCertifyState, callback);
        }
    }


    public void exchangeActCode(Context context, int serverId, String roleId, int level, String actCode, IExchangeActCodeCallback callback) {
        if(delegate != null) {
            delegate.exchangeActCode(context, serverId, roleId, level, actCode, callback);
        }
    }

    public void preQueryActCode(Context context, int serverId, String rolelevel,int cdkeyCertifyState, IPreQueryActCodeCallback callback) {
        if(delegate != null) {
            delegate.preQueryActCode(context, serverId, rolelevel, cdkeyCertifyState, callback);
        }
    }
}
