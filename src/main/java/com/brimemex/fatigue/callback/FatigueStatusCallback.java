/*
 * Reports base info, or an age and birthday status, both tagged with usedAceSdk, or an error code
 * with tip text.
 */
package com.brimemex.fatigue.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

public interface FatigueStatusCallback {

    void onBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo, boolean usedAceSdk);

    void onStatusResult(int age, String birthday, boolean usedAceSdk);

    void onError(int errorCode, String errorTip);
}
