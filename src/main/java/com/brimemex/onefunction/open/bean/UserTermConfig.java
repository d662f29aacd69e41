/*
 * Plain holder whose fields the caller sets directly: the orientation, the two optional callbacks,
 * and the activity class to start after agreeing.
 */
package com.brimemex.onefunction.open.bean;

import android.app.Activity;

/**
 * 用户协议弹窗配置（UserTermApi.openUserTerm）。同意回调为空时启动 gameActivityClass；
 * 不同意回调为空时退出应用。
 */
public class UserTermConfig {
    public boolean isPortrait;
    public IAgreeUserTermCallback iAgreeUserTermCallback;
    public IDisAgreeUserTermCallback iDisAgreeUserTermCallback;
    public Class<? extends Activity> gameActivityClass;

    public interface IAgreeUserTermCallback {
        void agree();
    }

    public interface IDisAgreeUserTermCallback {
        void disagree();
    }
}
