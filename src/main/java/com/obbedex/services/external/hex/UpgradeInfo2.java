/*
 * A serializable model of one upgrade package, mapped field by field from the reply's keys and
 * read through plain getters.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * The package of one upgrade: download url, size in bytes, md5 checked after download, version
 * name and the tips shown to the user.
 */
public class UpgradeInfo2 implements Serializable {

    @SerializedName2("url")
    @Expose2
    public String url;

    /**
     * A long, so sizes above Integer.MAX_VALUE bytes, about 2 GiB, still fit.
     */
    @SerializedName2("size")
    @Expose2
    public long size;

    @SerializedName2("md5")
    @Expose2
    public String md5;

    /**
     * Kept as text; nothing here compares versions.
     */
    @SerializedName2("version")
    @Expose2
    public String version;

    @SerializedName2("tips")
    @Expose2
    public String tips;

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return version;
    }

    public String getTips() {
        return tips;
    }
}
