/*
 * Extends BaseResponse, so the page also gets code, msg and url alongside from and version.
 */
package com.obbedex.services.external.hex;

/**
 * Device answer given to web pages (mumu_sdk://get_device_info): from is 1 on an x86 libc
 * emulator build, 2 otherwise; version is the SDK version name.
 */
public class DeviceInfoResponse extends BaseResponse {

    @SerializedName2("from")
    @Expose2
    public int from;

    @SerializedName2("version")
    @Expose2
    public String version;
}
