/*
 * Base fragment for the SDK screens. Every navigation, payment query and resize call is passed to
 * the BaseActivity that ActivityProxyRegistry maps to the host Activity, together with that
 * Activity. The host is captured in onAttach and looked up again on each call. Before attach, or
 * when the registry has no entry, the getters return null or the default pay type and the actions
 * do nothing. initEditText adds shared clear-button and password-visibility behaviour to input
 * fields, and startActivityFromFragment starts activities without a transition animation.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obbedex.services.activity.ActivityProxyRegistry;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.core.lifecycle.ILifecycleStartActivity;
import com.obbedex.services.external.hex.PaymentSession;
import com.obbedex.services.external.hex.PayResult;

public class BaseFragment extends Fragment implements ILifecycleStartActivity {
    /**
     * Public string keys shared with the screens built on this class; nothing in this class reads
     * them.
     */
    public static String EXTRA_SHARED_PAGE_USER_ID = "extra_shared_page_user_id";
    public static String EXTRA_SHARED_PAGE_MOBILE = "extra_shared_page_mobile";
    public static String EXTRA_FROM = "from";
    public static String FROM_TAG = "form_tag";


    public BaseFragment() {

    }

    /**
     * Payment session held by the resolved BaseActivity; null before attach or when the registry
     * has no BaseActivity for the host.
     */
    public @Nullable
    PaymentSession getPayData() {
        PaymentSession result = null;
        BaseActivity activity = getBaseActivityApi();
        if (activity != null) {
            result = activity.getOrder();
        }
        return result;
    }

    /**
     * Order info of the current session, or null whenever getPayData is null.
     */
    public @Nullable
    PaymentSession.PayOrderInfo getPayParam() {
        PaymentSession.PayOrderInfo result = null;
        PaymentSession order = getPayData();
        if (order != null) {
            result = order.getOrderInfo();
        }
        return result;
    }

    /**
     * Same lookup as getPayParam, but returns the session's order detail instead of its order
     * info.
     */
    public @Nullable
    PaymentSession.PayOrderInfo getMixPayParam() {
        PaymentSession.PayOrderInfo result = null;
        PaymentSession order = getPayData();
        if (order != null) {
            result = order.getOrderDetail();
        }
        return result;
    }

    /**
     * Falls back to Const.PayType.NEW_CONSUME (1) when no BaseActivity is found, so callers always
     * receive a pay type.
     */
    public int getPayType(){
        int result = Const.PayType.NEW_CONSUME;
        BaseActivity activity = getBaseActivityApi();
        if (activity != null) {
            result = activity.getMode();
        }
        return result;
    }

    /**
     * Host Activity recorded in onAttach. It is the key for getBaseActivityApi and is passed along
     * on every BaseActivity call. It stays null until a Context that is an Activity is attached.
     */
    public Activity mAc;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mAc = (Activity) context;
        }
    }

    /**
     * The root view comes from the BaseActivity, not from this fragment's own view.
     */
    public View getRootView() {
        View result = null;
        BaseActivity activity = getBaseActivityApi();
        if (activity != null) {
            result = activity.getRootView();
        }
        return result;
    }

    /**
     * Wires the clear button only and leaves out the password toggle.
     */
    protected void initEditText(final EditText editText, final View deleteView) {
        initEditText(editText, deleteView, null);
    }

    /**
     * Nothing is wired unless both the field and the clear view are given; the visibility toggle
     * is optional.
     */
    protected void initEditText(final EditText editText, final View deleteView, final View showPwdView) {
        if (editText != null && deleteView != null) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (v instanceof EditText) {
                        String entered = ((EditText) v).getText().toString();
                        if (hasFocus && !TextUtils.isEmpty(entered)) {
                            deleteView.setVisibility(View.VISIBLE);
                        } else {
                            deleteView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        deleteView.setVisibility(View.INVISIBLE);
                    } else {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });

            if (showPwdView != null) {
                showPwdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle's selected state means the password is shown. Tapping while
                        // selected switches back to a masked password; tapping while unselected
                        // switches to visible text.
                        boolean selected = showPwdView.isSelected();
                        if (selected) {
                            showPwdView.setSelected(false);
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            showPwdView.setSelected(true);
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }

                        // After the input type changes, the cursor is placed at the end of the
                        // current text; an empty field is left alone.
                        String previousInput = editText.getText().toString();
                        if (!TextUtils.isEmpty(previousInput)){
                            editText.setSelection(previousInput.length());
                        }

                    }
                });
            }
        }
    }

    /**
     * Shows the fragment through the BaseActivity's default transition; the variants below differ
     * only in which BaseActivity method they call.
     */
    public void entry(Fragment fragment) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.showFragment(fragment, mAc);
        }
    }

    /**
     * 支持带标签回退的页面
     *
     * @param fragment         新screen
     * @param willPushSelfHere 当前Screen的回退行为
     * @param formTag          当前Screen的Tag，用以FragmentManager去回退
     */
    public void entry(Fragment fragment, boolean willPushSelfHere, String formTag) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.showFragmentNamed(fragment, willPushSelfHere, formTag, mAc);
        }
    }

    /**
     * Same as the tagged entry but without a tag; willPushSelfHere is handed to
     * showFragmentWithBack.
     */
    public void entry(Fragment fragment, boolean willPushSelfHere) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.showFragmentWithBack(fragment, willPushSelfHere, mAc);
        }
    }

    /**
     * Uses showFragmentFromLeft instead of the forward transitions used by entry.
     */
    public void entryWhenBack(Fragment fragment) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.showFragmentFromLeft(fragment, mAc);
        }
    }

    public void show(Fragment fragment) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.replaceFragment(fragment, mAc);
        }
    }

    /**
     * dismiss and back make the same popFragmentOrFinish call.
     */
    public void dismiss() {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.popFragmentOrFinish(mAc);
        }
    }

    public void back() {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.popFragmentOrFinish(mAc);
        }
    }

    /**
     * pop and clear both unwind to the screen tagged formTag; pop uses the non-inclusive
     * BaseActivity call and clear uses the inclusive one.
     */
    public void pop(String formTag) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.popFragmentNonInclusive(formTag, mAc);
        }
    }

    public void clear(String formTag) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.popFragmentInclusive(formTag, mAc);
        }
    }

    public void close() {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.finishWithoutResult(mAc);
        }
    }

    /**
     * Ends the flow with a payment result, unlike close, which finishes without one.
     */
    public void closePay(PayResult payResult) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.finishPay(payResult, mAc);
        }
    }

    /**
     * Returns false when no BaseActivity is found; otherwise it returns the result of
     * resumePendingPay.
     */
    public boolean closeWithCheckPayStatus() {
        BaseActivity baseActivity = getBaseActivityApi();
        return baseActivity != null ? baseActivity.resumePendingPay(mAc) : false;
    }

    public void retLoginCancel(String content) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.cancelLogin(content, mAc);
        }
    }

    /**
     * The percentages are passed straight to setDialogSize without any range check.
     */
    public void resizeFragmentContainer(int percentX, int percentY) {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.setDialogSize(percentX, percentY, mAc);
        }
    }

    /**
     * Looked up on each call rather than cached, so it follows the registry's current mapping for
     * the host Activity.
     */
    public BaseActivity getBaseActivityApi() {
        if (mAc != null) {
            return ActivityProxyRegistry.getInstance().findByActivity(mAc);
        }
        return null;
    }

    /**
     * Starting from the fragment routes the result back to this fragment's onActivityResult.
     * Passing 0, 0 to overridePendingTransition means no transition animation plays.
     */
    @Override
    public void startActivityFromFragment(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(0, 0);
    }
}
