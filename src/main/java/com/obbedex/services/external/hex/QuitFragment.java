/*
 * Shows an exit dialog with an ad image and tells the host handler whether the user confirmed
 * quitting. onCreateView binds the title close, confirm and cancel buttons, stores adImage, then
 * calls loadQuitAd. The close and cancel buttons both report onQuit(false), and confirm reports
 * onQuit(true). Each of them then closes the activity through exitActivity. The ad is fetched only
 * for a logged-in user with a token; any missing data, error or image failure falls back to the
 * default drawable.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbedex.services.activity.ActivityProxyRegistry;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.view.TitleBarView;

public class QuitFragment extends Fragment {

    /**
     * Must be set before loadQuitAd runs, because the not-logged-in path calls showDefaultAd at
     * once.
     */
    private ImageView adImage;

    /**
     * Reports a quit that was not confirmed (false) to the host handler before the activity
     * closes.
     */
    private void quitGame() {
        MuMuApiImpl.getInstance().getHandler().onQuit(false);
        exitActivity();
    }

    /**
     * 关闭当前Activity
     */
    private void exitActivity() {
        Activity activity = getActivity();
        // An activity registered in the proxy registry is closed through its BaseActivity with
        // finishWithoutResult. Any other activity is finished directly.
        BaseActivity baseActivity = ActivityProxyRegistry.getInstance().findByActivity(activity);
        if (baseActivity != null) {
            baseActivity.finishWithoutResult(activity);
        } else {
            activity.finish();
        }
    }

    /**
     * 加载广告
     */
    private void loadQuitAd() {
        if (getActivity() == null) return;

        final UserInfo2 info = AccountManager.getInstance().getCurrentUser();
        // 如果没有登陆，则展示默认图片
        if (info == null || TextUtils.isEmpty(info.getToken())) {
            showDefaultAd();
            return;
        }

        ApiClient.getInstance().requestQuitAd(new ApiCallback<AdResponse>(getActivity()) {
            @Override
            public void onSuccess(AdResponse data) {
                // The request is asynchronous, so the result is dropped if the fragment has lost
                // its activity or it is finishing.
                if (QuitFragment.this.getActivity() == null || QuitFragment.this.getActivity().isFinishing()) {
                    return;
                }

                if (data == null || data.getAds() == null || data.getAds().isEmpty()) {
                    showDefaultAd();
                    return;
                }

                // Only the first ad in the list is used.
                final AdResponse.AdItem adInfo = data.getAds().get(0);
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(adInfo.getUrl()));
                            // NEW_TASK is added so the view intent can open outside the current
                            // task. Any failure to parse the URL or start the activity is only
                            // logged.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch(Exception ec) {
                            Logger.logError(ec);
                        }
                    }
                });

                ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
                options.setLocal(true);
                // The request size comes from adImage's measured size when the response arrives.
                options.size(adImage.getMeasuredWidth(), adImage.getMeasuredHeight());
                ImageLoader imageLoader = new ImageLoader(QuitFragment.this.getActivity());
                imageLoader.load(adInfo.getImage(), new ImageLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bmp) {
                        adImage.setImageBitmap(bmp);
                    }

                    @Override
                    public void onFailed() {
                        showDefaultAd();
                    }
                }, options);
            }

            @Override
            public void onError(int code, String message) {
                if (QuitFragment.this.getActivity() == null || QuitFragment.this.getActivity().isFinishing()) {
                    return;
                }

                showDefaultAd();
            }
        });
    }

    public static QuitFragment newInstance() {
        return new QuitFragment();
    }

    private void quitGameConfirmed() {
        MuMuApiImpl.getInstance().getHandler().onQuit(true);
        exitActivity();
    }

    private void showDefaultAd() {
        adImage.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_default_quit_ad_img"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated fresh each time; unlike the password screen, no root view is kept.
        View rootView =  inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_quit"), container, false);
        TitleBarView titleBar = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.showIconTitle(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_quit"),
                getString(ResourceIds.getResourceId("string", "mumu_sdk_exit_game")));
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitGame();
            }
        });

        adImage = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_exit_img"));

        View confirmButton = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_exit_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitGameConfirmed();
            }
        });

        View cancelButton = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_exit_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitGame();
            }
        });

        // Runs after every button and adImage are bound, so a synchronous fallback already has its
        // ImageView.
        loadQuitAd();

        return rootView;
    }
}
