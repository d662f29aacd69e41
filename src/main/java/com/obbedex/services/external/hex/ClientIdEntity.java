/*
 * Mutable holder pairing the device id with its key, so both are stored as one value.
 */
package com.obbedex.services.external.hex;

/**
 * Device credentials handed out by the account server (registerDevice), stored by DeviceInfoDao.
 */
public class ClientIdEntity {

    public String deviceId;

    public String deviceKey;

    public ClientIdEntity(String deviceId, String deviceKey) {
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }
}
