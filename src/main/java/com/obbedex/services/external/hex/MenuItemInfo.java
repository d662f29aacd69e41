/*
 * Plain serializable bean for one user-center menu entry. Its getters and setters copy values with
 * no checks, so whatever the conversion wrote is read back as is.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * One entry of the user center grid, copied from UserInfoResponse.UserMenuItem by UserInfo3.convert.
 * actionType 2 opens url in the user center, 3 opens it as a full page, other values route by
 * action name.
 */
public class MenuItemInfo implements Serializable {
    private String icon;
    private String action;
    /**
     * This value picks the route. A field never set stays 0, which falls into the
     * route-by-action-name case.
     */
    private int actionType;
    /**
     * Read as the target page for actionTypes 2 and 3; it may be null for entries that route by
     * action name.
     */
    private String url;
    private String displayName;
    private int count;
    private int unreadCount;
    /**
     * Only a URL string is held here; nothing in this class loads or checks it.
     */
    private String labelUrl;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public void setLabelUrl(String labelUrl) {
        this.labelUrl = labelUrl;
    }
}
