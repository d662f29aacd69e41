/*
 * A plain serializable bean of VIP level data, with a no-argument constructor and a getter and
 * setter for each field; it holds no logic, so values stay exactly as set.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * VIP level of the platform user, kept in UserInfo3 (copied from the reply's VipInfo).
 */
public class VipLevelInfo implements Serializable {

    /**
     * The numeric level; levelName is its display text.
     */
    private int level;
    private String levelName;
    /**
     * The expiry is kept as text, exactly as it was given; nothing here parses it.
     */
    private String expiredAt;
    /**
     * The distance to the next level is text, unlike the numeric experience fields below.
     */
    private String nextLevelDistance;
    /**
     * currentExp, expPromotion and promotionProgress are ints and stay 0 when never set.
     */
    private int currentExp;
    private int expPromotion;
    private int promotionProgress;
    /**
     * The page link is kept as given and is not checked here.
     */
    private String url;

    public VipLevelInfo() {
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public String getNextLevelDistance() {
        return nextLevelDistance;
    }

    public void setNextLevelDistance(String nextLevelDistance) {
        this.nextLevelDistance = nextLevelDistance;
    }

    public int getCurrentExp() {
        return currentExp;
    }

    public void setCurrentExp(int currentExp) {
        this.currentExp = currentExp;
    }

    public int getExpPromotion() {
        return expPromotion;
    }

    public void setExpPromotion(int expPromotion) {
        this.expPromotion = expPromotion;
    }

    public int getPromotionProgress() {
        return promotionProgress;
    }

    public void setPromotionProgress(int promotionProgress) {
        this.promotionProgress = promotionProgress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
