/*
 * Fields are private and set only by deserialisation through the JsonKey names.
 */
package com.obbedex.services.external.hex;

/**
 * registerDevice 的返回：服务器分配的设备 id 与设备 key。
 */
public class DeviceInfo2 extends BaseResponse {

    @Expose2
    @JsonKey("device_id")
    private String deviceId;

    @Expose2
    @JsonKey("device_key")
    private String deviceKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
