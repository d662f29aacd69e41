/*
 * Fetches the service configuration for the logged-in user and stores its parts in SdkPreferences
 * under that user's uid; the getters read them back for the current uid. The network call is made
 * only when a user is logged in. On success, the write is handed to storeModel.postIO when a store
 * model is given, and to a new thread otherwise. Errors are ignored, so earlier stored values stay
 * in use.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.obbedex.services.activity.WorkServiceController;
import com.obbedex.services.core.ActivityStoreModel;

public class ServiceConfigLoader {


    @Nullable
    public static String getCustomerServiceInfo() {
        // Returns null when no customer service info has been stored for the current uid.
        return SdkPreferences.getCustomerServiceInfo(AccountManager.getCurrentUid());
    }


    public static void loadServiceConfig(final Activity activity, final ActivityStoreModel storeModel) {
        if (AccountManager.getInstance().getCurrentUser() != null) {
            ApiClient.getInstance().fetchServiceConfig(new ApiCallback<ServiceConfigResponse>(activity) {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    // nothing to do
                }

                @Override
                public void onSuccess(final ServiceConfigResponse response) {
                    // A null response, or one without config, saves nothing and keeps the earlier
                    // values.
                    if (response != null && response.config != null) {
                        if (storeModel != null) {
                            storeModel.postIO(new Runnable() {
                                @Override
                                public void run() {
                                    saveServiceConfig(response);
                                }
                            });
                        } else {
                            new Thread() {
                                @Override
                                public void run() {
                                    saveServiceConfig(response);
                                }
                            }.start();
                        }
                    }
                }
            });
        }
    }

    @Nullable
    public static String getFooterHelpInfo() {
        return SdkPreferences.getFooterHelpInfo(AccountManager.getCurrentUid());
    }


    private static void saveServiceConfig(final ServiceConfigResponse response) {
        if (response != null && response.config != null) {
            try {
                // The uid is read when saving runs, not when the request was sent, so values go to
                // whichever user is current at that moment.
                String uid = AccountManager.getCurrentUid();
                ServiceConfigResponse.ConfigInfo configInfo = response.config;
                String feedbackContent = null;
                long eventReportInterval = 0;
                if (configInfo != null) {
                    SdkPreferences.setFooterHelpInfo(uid, configInfo.contacts);
                    ServiceConfigResponse.FeedbackInfo feedbackInfo = configInfo.feedback;
                    if (feedbackInfo != null) {
                        feedbackContent = feedbackInfo.content;
                    }
                    // For example, 30 becomes 30000. The 1000L operand makes the multiplication
                    // happen in long, so large values do not overflow int.
                    eventReportInterval = configInfo.eventReportInterval * 1000L; // s -> ms
                }
                if (feedbackContent != null) {
                    // Without feedback content, a fixed default URL is stored instead, so every
                    // save that gets this far leaves a value.
                    SdkPreferences.setCustomerServiceInfo(uid, feedbackContent);
                } else {
                    SdkPreferences.setCustomerServiceInfo(uid, "https://qiyukf.com/client?k=YOUR_QIYU_APP_KEY&wp=1");
                }
                // A zero or negative interval is neither stored nor passed on, so the current
                // upload interval stays as it is.
                if (eventReportInterval > 0) {
                    SdkPreferences.setEventReportInterval(uid, eventReportInterval);
                    WorkServiceController.setUploadInterval(eventReportInterval);
                }
                // Stored as given, with no unit conversion, even when it is 0.
                SdkPreferences.setUploadOnlineTimeInterval(uid, response.onlineInterval);
            } catch (Exception e) {
                // A failure part way through is logged, and any values already written stay in
                // place.
                Logger.logException(e);
            }
        }
    }
}
