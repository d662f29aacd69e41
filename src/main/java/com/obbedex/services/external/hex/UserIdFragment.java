/*
 * Shows a numeric user ID under a success title, with a copy-to-clipboard action and a finish
 * button. Arguments supply the login type, an overseas flag, the ID and an optional login
 * envelope. Finishing, closing or pressing back completes login with that envelope on a background
 * thread when it is present, and otherwise reports a cancel to the login callback. The view is
 * inflated once and reused when the fragment's view is recreated. Control sizes are set in code
 * through ScreenScale.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginCallback;
import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.login.optimize.view.MuMuLoadingButtonLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtils;

import java.io.Serializable;

public class UserIdFragment extends LoginBaseFragment implements FragmentBackHandler {
    private View rootView = null;
    private TitleBarView2 titleBar = null;
    private TextView subtitleView = null;
    private View shadowView = null;
    private TextView userIdView = null;
    private TextView copyView = null;
    private MuMuLoadingButtonLayout2 inputButtonLayout = null;
    private MuMuLoadingButton inputButton = null;

    private int loginType = 0;
    private String userId = null;
    private UserSession loginEnvelope = null;
    private boolean isOversea = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // loginType and isOversea are used only by getPageType. isOversea is read from
            // IS_BIND_PHONE_KEY.
            loginType = arguments.getInt(LoginBaseFragment.LOGIN_FROM_KEY, 0);
            isOversea = arguments.getBoolean(LoginBaseFragment.IS_BIND_PHONE_KEY, false);
        }
        // The old view keeps the ID and the listeners bound earlier. It must be detached from its
        // previous parent, because adding a view that still has a parent throws
        // IllegalStateException. endViewTransition first stops a pending transition from holding
        // the view.
        if (rootView != null) {
            ViewParent viewParent = rootView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).endViewTransition(rootView);
                ((ViewGroup) viewParent).removeView(rootView);
            }
        } else {
            // If inflation fails, the error is logged and the fragment gets a null view.
            try {
                rootView = inflateView(inflater, container);
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        return rootView;
    }

    private View inflateView(LayoutInflater inflater, ViewGroup container) {
        View result = null;
        // With no inflater or no container, this returns null, so a fragment placed without a
        // container shows nothing.
        if (inflater == null || container == null) {
            return result;
        }

        result = inflater.inflate(
                ResourceIds.getResourceId("layout", "mumu_sdk_user_id2"), container, false);
        if (result != null) {
            titleBar = result.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
            subtitleView = result.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_subtitle_hint"));
            shadowView = result.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_user_id_shadow"));
            userIdView = result.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_user_id"));
            copyView = result.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_copy_view"));
            inputButtonLayout = result.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button_layout"));
            if (inputButtonLayout != null) {
                inputButton = inputButtonLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
            }
            // Runs after every lookup, because applyLayoutParams works on the fields just assigned
            // and skips any that are null.
            applyLayoutParams();

            if (titleBar != null) {
                titleBar.setTitles(ResourceIds.getResourceId("string", "mumu_sdk_register_success"),
                        ResourceIds.getResourceId("drawable", "mumu_sdk_tip_success"),
                        -1, -1);
                // Close takes the same path as the finish button and back, so closing still
                // completes login when an envelope exists.
                titleBar.setCloseListener(new ViewUtils.ClickAction() {
                    @Override
                    public void perform() {
                        onFinishClicked();
                        showToast("关闭按钮");
                    }
                });
                if (AppFlags.shouldHideCloseButton()) {
                    titleBar.hideCloseButton();
                }
            }

            if (copyView != null) {
                ViewUtils.setClickListener(copyView, new ViewUtils.ClickAction() {
                    @Override
                    public void perform() {
                        copyUserId();
                        showToast("复制");
                    }
                });
            }

            if (inputButton != null) {
                inputButton.setText(ResourceIds.getResourceId("string", "mumu_sdk_login_finish_space"));
                ViewUtils.setClickListener(inputButton, new ViewUtils.ClickAction() {
                    @Override
                    public void perform() {
                        onFinishClicked();
                        showToast("完成");
                    }
                });
            }

            Bundle arguments = getArguments();
            if (arguments != null) {
                // A missing user_id reads as 0 and is treated as absent. The ID text then stays as
                // laid out, and userId stays null, which makes copy do nothing.
                int userId = arguments.getInt("user_id");
                if (userId != 0) {
                    // Plain decimal text, for example 12345 becomes "12345".
                    String userIdText = "" + userId;
                    if (userIdView != null) {
                        userIdView.setText(userIdText);
                    }
                    this.userId = userIdText;
                }

                Serializable extraE = arguments.getSerializable("login_envelope");
                // A missing value or another type leaves loginEnvelope null, so finishing cancels
                // instead of logging in.
                if (extraE instanceof UserSession) {
                    loginEnvelope = (UserSession) extraE;
                }
            }
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportPageEnter();
    }

    /**
     * Only loginType 5 is told apart. It gives 9 when overseas and 13 otherwise; any other type
     * gives 10 when overseas and 14 otherwise.
     */
    @Override
    public int getPageType() {
        // 按登录方式与是否海外返回页面类型
        return loginType == 5 ? (isOversea ? 9 : 13) : (isOversea ? 10 : 14);
    }

    private void loginWithEnvelope(final UserSession envelope) {
        // The stored envelope goes to the callback's onFinish on a new thread, so that handling
        // runs off the main thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                // Thread.run on a subclass built without a Runnable does nothing, so this call has
                // no effect.
                super.run();
                ApiCallback<UserSession> handler = new ApiCallback<UserSession>(mAc) {

                    @Override
                    protected String handleVerify(UserSession data) {
                        String mobile = "";

                        // The mobile is passed only when the current user has one bound; otherwise
                        // an empty string goes to verify.
                        UserInfo2 current = AccountManager.getInstance().getCurrentUser();
                        if (current != null && current.isBindMobile()) {
                            mobile = current.getMobile();
                        }

                        return LoginEvents.verify(UserIdFragment.this.getActivity(), mobile, data);
                    }

                    @Override
                    public void onSuccess(UserSession data) {
                        String mobile = "";
                        UserInfo2 current = AccountManager.getInstance().getCurrentUser();
                        if (current != null && current.isBindMobile()) {
                            mobile = current.getMobile();
                        }
                        // The success event is tracked only for non-null data. onLoginSuccess is
                        // called either way, with the mobile worked out as in handleVerify.
                        SdkPreferences.saveWebUrls(data);
                        if (data != null) {
                            Analytics.trackForGame(data.gameUid, "login_success_sign");
                        }
                        LoginEvents.onLoginSuccess(UserIdFragment.this.mAc, mobile, data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.show(UserIdFragment.this.getActivity(), message);
                    }
                };

                handler.onFinish(envelope);
            }
        };
        t.start();
    }

    private void copyUserId() {
        Context c = getContext();
        if (c == null) {
            return;
        }
        // Without an ID from the arguments there is nothing to copy, and no toast is shown.
        if (userId == null) {
            return;
        }
        try {
            // "ID" is the clip's label; the clip text is the ID string.
            ClipData data = ClipData.newPlainText("ID", userId);
            Object sv = c.getSystemService(Context.CLIPBOARD_SERVICE);
            if (sv instanceof ClipboardManager) {
                ((ClipboardManager)sv).setPrimaryClip(data);
            }
            ToastUtils.show("已复制ID");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Shared by the finish button, close and back. The envelope leads to login; without one, the
     * login callback, if any, gets onCancel.
     */
    private void onFinishClicked() {
        if (loginEnvelope != null) {
            loginWithEnvelope(loginEnvelope);
        } else {
            LoginCallback callback = getLoginManager();
            if (callback != null) {
                callback.onCancel(mAc);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back never pops the fragment; it always runs the finish path and reports the press as
        // handled.
        onFinishClicked();
        return true;
    }

    /**
     * 应用各控件的宽高与边距
     */
    private void applyLayoutParams() {
        // Each value comes from ScreenScale.toPx applied to the number in its name; for example
        // width340 is toPx(340).
        int vMargin4 = ScreenScale.toPx(4);
        int vMargin6 = ScreenScale.toPx(6);
        int vMargin8 = ScreenScale.toPx(8);
        int hMargin12 = ScreenScale.toPx(12);
        int vMarginTip = ScreenScale.toPx(18);
        int icWidth20 = ScreenScale.toPx(20);
        int icHeight21 = ScreenScale.toPx(21);
        int minHeight24 = ScreenScale.toPx(24);
        int minHeight32 = ScreenScale.toPx(32);
        int minHeight36 = ScreenScale.toPx(36);
        int minHeight46 = ScreenScale.toPx(46);
        int minHeight58 = ScreenScale.toPx(58);
        int width340 = ScreenScale.toPx(340);
        int height106 = ScreenScale.toPx(106);

        if (subtitleView != null) {
            ViewGroup.LayoutParams params = subtitleView.getLayoutParams();
            // Margins are set only when the parent uses MarginLayoutParams; the minimum height and
            // text size are applied in every case.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = vMarginTip;
                subtitleView.setLayoutParams(params);
            }
            subtitleView.setMinHeight(minHeight24);
            ScreenScale.setScaledTextSize(subtitleView, 16);
        }

        if (shadowView != null) {
            ViewGroup.LayoutParams params = shadowView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                // The shadow's width and height are set only inside the margin branch, so other
                // parent layouts keep the sizes from the layout file.
                params.width = width340;
                params.height = height106;
                ((ViewGroup.MarginLayoutParams) params).topMargin = minHeight24;
                shadowView.setLayoutParams(params);
            }
        }

        if (userIdView != null) {
            ViewGroup.LayoutParams params = userIdView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = vMargin8;
                userIdView.setLayoutParams(params);
            }
            userIdView.setMinHeight(minHeight58);
            ScreenScale.setScaledTextSize(userIdView, 40);
        }

        if (copyView != null) {
            ViewGroup.LayoutParams params = copyView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = vMargin8;
                copyView.setLayoutParams(params);
            }
            // Example: 12 horizontal and 4 vertical base units of padding around the copy label,
            // each scaled through toPx.
            copyView.setPadding(hMargin12, vMargin4,
                    hMargin12, vMargin4);
            copyView.setMinHeight(minHeight32);
            copyView.setCompoundDrawablePadding(vMargin6);
            Resources r = copyView.getResources();
            if (r != null) {
                Drawable drawable  = ResourcesCompat.getDrawable(
                        r, ResourceIds.getResourceId("drawable", "mumu_sdk_icon_copy"), null);
                if (drawable != null) {
                    // setCompoundDrawables uses the drawable's own bounds, unlike the
                    // WithIntrinsicBounds variant. The bounds must therefore be set first, here to
                    // the scaled 20 by 21.
                    drawable.setBounds(0, 0, icWidth20, icHeight21);
                    copyView.setCompoundDrawables(drawable, null, null, null);
                }
            }
            ScreenScale.setScaledTextSize(copyView, 16);
        }

        if (inputButtonLayout != null) {
            ViewGroup.LayoutParams params = inputButtonLayout.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                // The button layout uses the same width340 as the shadow view, so both match in
                // width on any screen.
                params.width = width340;
                params.height = minHeight36;
                ((ViewGroup.MarginLayoutParams) params).topMargin = minHeight46;
                inputButtonLayout.setLayoutParams(params);
            }
        }

    }
}
