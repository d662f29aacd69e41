/*
 * Shared base of the account form pages: it inflates one form layout, keeps its root, and gives
 * subclasses helpers that fill or hide the title bar, hint, tip, footer and sign-in option link.
 * Subclasses must run super.onCreateView first, because every helper looks views up under
 * rootView, which is null before then. A text view is hidden whenever it gets empty or null text,
 * so a page shows only the parts it fills.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.TitleBarView;

/**
 * 账号表单页面的基类 (绑定手机、身份验证、设置密码)：标题栏、标题提示、两个输入框、按钮、底部提示、
 * 登录方式链接与页脚帮助信息，共用一个布局。Argument "theme" (1, 2 or 3) is kept for the subclasses.
 */
public abstract class BaseLoginFragment extends BaseFragment {

    protected View rootView;

    protected View contentView;

    /**
     * Defaults to 2. onCreateView replaces it with the "theme" argument, and keeps 2 when there is
     * no bundle or no such key.
     */
    protected int theme = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            theme = arguments.getInt("theme", theme);
        }
        rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_login_form"), container, false);
        contentView = rootView;
        return rootView;
    }

    private TitleBarView titleBar(View view) {
        return (TitleBarView) view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
    }

    /**
     * 标题栏按钮：0 只有返回，其他值返回与关闭都显示。
     */
    protected void setTitleBarMode(int mode) {
        // Any mode other than 0 leaves the title bar as inflated. This method only hides the close
        // button and never shows one again.
        if (mode == 0) {
            titleBar(rootView).hideCloseButton();
        }
    }

    /**
     * Back arrow with the title; backListener handles the arrow.
     */
    protected void setupTitle(View view, int titleRes, View.OnClickListener backListener) {
        titleBar(view).showBackTitle(backListener, getString(titleRes));
    }

    /**
     * Hides the title hint and the bottom tip until setTitleHint or setTip gives them text.
     */
    protected void initHeader() {
        setText("mumu_sdk_subtitle_hint", null);
        setText("mumu_sdk_bottom_tip", null);
    }

    protected void setTitleHint(String hint) {
        setText("mumu_sdk_subtitle_hint", hint);
    }

    /**
     * 底部提示文字；-1 表示不显示。
     */
    protected void setTip(int tipRes) {
        setText("mumu_sdk_bottom_tip", tipRes != -1 ? getString(tipRes) : null);
    }

    /**
     * 页脚显示客服配置中的帮助信息，没有则隐藏。
     */
    protected void initFooter() {
        setText("mumu_sdk_footer_help", ServiceConfigLoader.getFooterHelpInfo());
    }

    /**
     * No other sign-in option on this page.
     */
    protected void setupSignOption(View view) {
        // The link is looked up under the view passed in, not rootView. If that view lacks the id,
        // findViewById gives null and setVisibility throws.
        view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_sign_option")).setVisibility(View.GONE);
    }

    protected void setupSignOption(View view, View.OnClickListener listener) {
        View option = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_sign_option"));
        option.setVisibility(View.VISIBLE);
        option.setOnClickListener(listener);
    }

    /**
     * Skips without error when rootView has no view with that id. Empty or null text hides the
     * view and any other text shows it, which is how initHeader hides the hint and tip by passing
     * null.
     */
    private void setText(String idName, String text) {
        TextView textView = rootView.findViewById(ResourceIds.getResourceId("id", idName));
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
