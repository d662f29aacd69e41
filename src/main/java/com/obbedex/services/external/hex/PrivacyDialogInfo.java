/*
 * Plain reply holder; all three fields come from the JSON keys named beside them.
 */
package com.obbedex.services.external.hex;

/**
 * Reply of the privacy dialog check at init. lastShowTime is the server time of the current
 * policy; the dialog shows privacyUrl again when it is newer than the time last agreed to.
 */
public class PrivacyDialogInfo extends BaseResponse {

    @SerializedName2("last_show_time")
    @Expose2
    public long lastShowTime;

    @SerializedName2("privacy_url")
    @Expose2
    public String privacyUrl;

    @SerializedName2("content")
    @Expose2
    public String content;
}
