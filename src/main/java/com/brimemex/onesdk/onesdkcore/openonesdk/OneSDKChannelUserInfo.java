/*
 * Holds a channel user's profile as strings plus an extra map, with per-field empty checks built
 * on TextUtils.isEmpty, so null and "" count alike. cloneSelf makes a snapshot whose extra map is
 * independent of this one, and userInfoToString renders a comparison key from everything except
 * oneUid. Together they let a caller keep a copy of what was sent and compare later input against
 * it.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 渠道用户信息（性别、实名、成年、生日、年龄、pi），由 OneSDKCore2.showAccountCenter 上传。
 * oneUid 为空时使用当前登录的 OneSDK uid。
 */
public class OneSDKChannelUserInfo {
    private String oneUid;
    private String channelUid;
    private String sex;
    private String realNameAuth;
    private String adult;
    private String birthday;
    private String age;
    private String pi;
    /**
     * Never null: it starts as an empty map and setExtraJson turns null into a new empty map, so
     * cloneSelf and userInfoToString use it without checks.
     */
    private Map<String, String> extraJson = new HashMap<>();

    public String getOneUid() {
        return oneUid;
    }

    public void setOneUid(String oneUid) {
        this.oneUid = oneUid;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public boolean isChannelUidEmpty() {
        return TextUtils.isEmpty(channelUid);
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isSexEmpty() {
        return TextUtils.isEmpty(sex);
    }

    public String getRealNameAuth() {
        return realNameAuth;
    }

    public void setRealNameAuth(String realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public boolean isRealNameAuthEmpty() {
        return TextUtils.isEmpty(realNameAuth);
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public boolean isAdultEmpty() {
        return TextUtils.isEmpty(adult);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isBirthdayEmpty() {
        return TextUtils.isEmpty(birthday);
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public boolean isAgeEmpty() {
        return TextUtils.isEmpty(age);
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public boolean isPiEmpty() {
        return TextUtils.isEmpty(pi);
    }

    public Map<String, String> getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(Map<String, String> extraJson) {
        this.extraJson = extraJson == null ? new HashMap<String, String>() : extraJson;
    }

    /**
     * 需要上传的信息（性别到 pi）全为空
     */
    public boolean isNeedInfoEmpty() {
        // channelUid, oneUid and the extra map are not considered, so an object with only
        // channelUid and extras set still counts as empty.
        return isSexEmpty() && isRealNameAuthEmpty() && isAdultEmpty() && isBirthdayEmpty() && isAgeEmpty() && isPiEmpty();
    }

    public OneSDKChannelUserInfo cloneSelf() {
        OneSDKChannelUserInfo copy = new OneSDKChannelUserInfo();
        copy.oneUid = oneUid;
        copy.channelUid = channelUid;
        copy.sex = sex;
        copy.realNameAuth = realNameAuth;
        copy.adult = adult;
        copy.birthday = birthday;
        copy.age = age;
        copy.pi = pi;
        // The map is copied, so later puts on either object's extras leave the other unchanged;
        // the string fields are immutable and shared as is.
        copy.extraJson = new HashMap<>(extraJson);
        return copy;
    }

    /**
     * 用于比较是否与上次上传的内容相同；不含 oneUid，它可能在上传前才补上
     */
    public String userInfoToString() {
        // Extras pass through a TreeMap so key order is fixed: {b=2, a=1} always renders as {a=1,
        // b=2}, and equal content gives equal strings. Null fields render as the text null, so a
        // null sex and an empty sex give different strings even though isSexEmpty treats them
        // alike.
        return "channelUid=" + channelUid + "&sex=" + sex + "&realNameAuth=" + realNameAuth + "&adult=" + adult
                + "&birthday=" + birthday + "&age=" + age + "&pi=" + pi + "&extra=" + new TreeMap<>(extraJson);
    }
}
