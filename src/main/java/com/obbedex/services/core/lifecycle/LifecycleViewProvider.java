/*
 * Base class for a view with two possible hosts. On a LifecycleViewStack, callOnAttach inflates
 * its content through onCreateView. On a BaseFragment, callOnFragmentAttach lets the fragment
 * supply the activity, arguments and root view. Navigation calls such as back, dismiss and
 * closeAll act on whichever host is set, and activity starts go to the fragment, or else to the
 * start instance the stack passed in. Host state lives in one LifecycleViewData. The lifecycle
 * hooks do nothing by default, and onDestroy calls onDestroyView.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.external.hex.Logger;

public class LifecycleViewProvider implements ILifecycleView, ILifecycleStartActivity {
    /**
     * 如果bind的是一个fragment，则我们应当把内容view都放到这里
     */
    @Nullable
    private BaseFragment mSupportFragment = null;
    /**
     * Host-side state; its private fields are reachable here only because the class is nested.
     */
    private final LifecycleViewData mData = new LifecycleViewData();
    /**
     * Set back to true on stack attach and false on fragment attach; LaunchLifecycleView reads it
     * to decide whether an existing web view may be updated in place.
     */
    private boolean mIsLifecycleMode = true;

    /**
     * Both branches can run: a stack-attached provider is popped, which destroys it, and a
     * fragment-bound one asks its fragment to go back.
     */
    public void back() {
        //try to remove yourself from the live stack,call onDestroy() handle the close view logic
        if (mData.mStack != null) {
            mData.mStack.pop(this);
        }

        if (mSupportFragment != null) {
            mSupportFragment.back();
        }
    }

    /**
     * Stack, activity and start instance are stored before the null check, so a null activity
     * leaves the provider linked to the stack but with no content view.
     */
    public final void callOnAttach(LifecycleViewStack stack, Activity activity, ViewGroup parent, ILifecycleStartActivity lifecycleInstance) {
        mIsLifecycleMode = true;
        mData.mAc = activity;
        mData.mStack = stack;
        mData.mLifecycleInstance = lifecycleInstance;

        if (activity == null) {
            Logger.e("callOnAttach when activity is null,skipping this req");
            return;
        }

        // The bundle stored through setArguments is passed as the saved-state argument; keeping
        // the default onCreateView, which returns null, makes attach throw.
        mData.mContainerView = onCreateView(LayoutInflater.from(mData.mAc), parent, mData.mBundle);
        if (mData.mContainerView == null) {
            throw new IllegalArgumentException("onCreateView fail" + this);
        }
    }

    public final void callOnFragmentAttach(BaseFragment fragment) {
        mData.mBundle = fragment.getArguments();
        mData.mAc = fragment.mAc;

        mSupportFragment = fragment;
        mIsLifecycleMode = false;
    }

    /**
     * Closes every view in the stack, not just this one, and finishes the fragment's activity when
     * fragment-bound.
     */
    public void closeAll() {
        if (mData.mStack != null) {
            mData.mStack.closeAll();
        }

        if (mSupportFragment != null) {
            mSupportFragment.mAc.finish();
        }

    }

    /**
     * Same steps as back: pop runs onDestroy on this provider and removes its view from the stack
     * root.
     */
    public void dismiss() {
        //try to remove yourself from the live stack,call onDestroy() handle the close view logic
        if (mData.mStack != null) {
            mData.mStack.pop(this);
        }

        if (mSupportFragment != null) {
            mSupportFragment.back();
        }
    }

    @Nullable
    public final Activity getActivity() {
        // The fragment's activity takes precedence over the one stored at stack attach.
        return mSupportFragment != null ? mSupportFragment.mAc : mData.mAc;
    }

    public final Bundle getArguments() {
        return mData.mBundle;
    }

    public final View getRootView() {
        return mSupportFragment != null ? mSupportFragment.getRootView() : mData.mContainerView;
    }

    protected boolean isInLifecycleMode() {
        return mIsLifecycleMode;
    }

    public final void setArguments(Bundle args) {
        mData.mBundle = args;
    }

    @Override
    public boolean onBackPressed() {
        // Return true to consume the back press; false lets the stack pop this view.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Use this method to INFLATE current layout
     * NOTE:In livestack mode,the layout parent is a MATCH_PARENT content-like view
     */
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Use this method to clear the content current layout
     */
    public void onDestroyView() {
    }

    @Override
    public void onDestroy() {
        // Stack-driven closing calls onDestroy, which runs onDestroyView so subclasses can clear
        // their layout.
        onDestroyView();
    }

    @Override
    public void startActivityFromFragment(Intent intent,
                                          int requestCode) {
        // With neither a fragment nor a start instance, the request is dropped without notice.
        if (mSupportFragment != null) {
            mSupportFragment.startActivityFromFragment(intent, requestCode);
        } else {
            if (mData.mLifecycleInstance != null) {
                mData.mLifecycleInstance.startActivityFromFragment(intent, requestCode);
            }
        }
    }

    public static class LifecycleViewData {

        @Nullable
        private View mContainerView = null;
        @Nullable
        private Bundle mBundle = null;
        @Nullable
        private Activity mAc = null;

        @Nullable
        private ILifecycleStartActivity mLifecycleInstance = null;
        @Nullable
        private LifecycleViewStack mStack = null;
    }
}
