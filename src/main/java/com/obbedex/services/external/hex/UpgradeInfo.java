/*
 * The response model of the upgrade check, serializable so it can travel in an Intent or a Bundle;
 * its fields are public and also have getters.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * Reply of the upgrade check. The package to download is in upgradeInfo when needUpdate is set.
 */
public class UpgradeInfo extends BaseResponse implements Serializable {

    @SerializedName2("need_update")
    @Expose2
    public boolean needUpdate;

    @SerializedName2("upgrade_info")
    @Expose2
    public UpgradeInfo2 upgradeInfo;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public UpgradeInfo2 getUpgradeInfo() {
        return upgradeInfo;
    }
}
