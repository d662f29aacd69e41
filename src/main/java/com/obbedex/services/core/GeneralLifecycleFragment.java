/*
 * Hosts a LifecycleViewProvider chosen by class name. newInstance stores the name in the
 * arguments, and onCreateView instantiates the provider by reflection, attaches it to this
 * fragment and returns its view. Later lifecycle callbacks, back presses and activity results are
 * forwarded to that provider. If the name is missing or instantiation fails, the fragment
 * dismisses itself and shows an empty TextView. Every forward then does nothing, because the
 * provider stays null.
 */
package com.obbedex.services.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.lifecycle.LifecycleViewProvider;
import com.obbedex.services.external.hex.Logger;

public final class GeneralLifecycleFragment extends BaseFragment implements FragmentBackHandler {

    private static String TAG = "GeneralLifecycleFragment";

    private LifecycleViewProvider instance;

    /**
     * The given Bundle is reused rather than replaced, so the caller's Bundle gains the class name
     * entry; a null Bundle is replaced by a new one.
     */
    public static <T extends LifecycleViewProvider> GeneralLifecycleFragment newInstance(Class<T> view, Bundle param) {
        GeneralLifecycleFragment fragment = new GeneralLifecycleFragment();
        if (null == param) {
            param = new Bundle();
        }
        param.putString(Const.Param.PARAM_CLASSNAME, view.getName());
        fragment.setArguments(param);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String classname = getArguments().getString(Const.Param.PARAM_CLASSNAME, null);
        if (TextUtils.isEmpty(classname)) {
            IllegalArgumentException argumentException = new IllegalArgumentException("classname not found");
            Logger.logError(TAG, "IllegalArgumentException" + Log.getStackTraceString(argumentException));
            this.dismiss();
            return new TextView(getContext());
        } else {
            try {
                Class<?> mClass = Class.forName(classname);
                // Needs an accessible no-argument constructor; any Throwable from the class
                // lookup, the construction or the cast is caught below.
                instance = (LifecycleViewProvider) mClass.newInstance();
                Logger.logDebug(TAG, "created", instance);
            } catch (Throwable throwable) {
                Logger.logError(TAG, throwable);
                this.dismiss();
                return new TextView(getContext());
            }
            // The provider is attached before its onCreateView runs, so it can reach this fragment
            // while building its view.
            instance.callOnFragmentAttach(this);
            return instance.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Without a provider this returns false, which leaves the back press to the host.
        return instance != null && instance.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (instance != null) {
            instance.onDestroyView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (instance != null) {
            instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (instance != null) {
            instance.onStart();
        }
    }
}
