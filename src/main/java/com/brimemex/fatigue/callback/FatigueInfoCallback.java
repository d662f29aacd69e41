/*
 * Receives FatigueManageBaseInfo for a query result or an update result, each with the usedAceSdk
 * flag.
 */
package com.brimemex.fatigue.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

public interface FatigueInfoCallback {

    void onQueryResult(FatigueManageBaseInfo manageBaseInfo, boolean usedAceSdk);

    void onUpdateResult(FatigueManageBaseInfo manageBaseInfo, boolean usedAceSdk);
}
