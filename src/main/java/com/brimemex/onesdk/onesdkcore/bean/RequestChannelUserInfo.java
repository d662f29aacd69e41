/*
 * Upload body for channel-side user data: the OneSDK uid, the channel uid, profile and real-name
 * fields, t, and an extra map, added to the common old-API fields. Setters only assign, and unset
 * fields stay null.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.Map;

/**
 * 渠道用户信息上传请求
 */
public class RequestChannelUserInfo extends RequestCommon {
    private String uid;
    private long t;
    private String channelUid;
    /**
     * The fields from sex through pi are plain strings, so any flag or number such as age must be
     * passed in as text.
     */
    private String sex;
    private String realNameAuth;
    private String adult;
    private String birthday;
    private String age;
    private String pi;
    private Map<String, String> extra;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setT(long t) {
        this.t = t;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setRealNameAuth(String realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
