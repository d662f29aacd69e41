/*
 * An immutable pair of a device identifier and a label for its source. A null value becomes empty
 * and a null source becomes "none", and success means only that the value is non-empty.
 */
package com.wellevia.framework.base.device;

final class DeviceIdFetchResult {

    private final String source;
    private final String value;

    private DeviceIdFetchResult(String value, String source) {
        this.value = value == null ? "" : value;
        this.source = source == null ? "none" : source;
    }

    static DeviceIdFetchResult direct(String value, String source) {
        return new DeviceIdFetchResult(value, source);
    }

    static DeviceIdFetchResult failure(String source) {
        return new DeviceIdFetchResult("", source);
    }

    String getSource() {
        return source;
    }

    String getValue() {
        return value;
    }

    boolean isSuccess() {
        return !value.isEmpty();
    }
}
