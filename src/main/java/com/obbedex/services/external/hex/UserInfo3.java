package com.obbedex.services.external.hex;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable client-side copy of UserInfoResponse, built by convert.
 */
public class UserInfo3 implements Serializable {
	private String mobile;
	private boolean bindMobile;
	private boolean bindWechat;
	private boolean bindMobileAfterPay;
	private boolean setPayPsw;
	private boolean setPsw;

	private int unreadMsgCount;
	private int uid;
	private String nickName;
	private VipLevelInfo vipInfo;
	private ArrayList<MenuItemInfo> items;

	private void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Nullable
	public static UserInfo3 convert(UserInfoResponse response) {
		// A null response gives null. Otherwise the fields are copied, and vip info is always
		// wrapped in a new VipLevelInfo.
		if (response == null) return null;
		UserInfo3 userInfo = new UserInfo3();
		userInfo.setUid(response.getUid());
		userInfo.setNickName(response.getNickName());
		userInfo.setMobile(response.getMobile());
		userInfo.setUnreadMsgCount(response.getUnreadMsgCount());
		VipLevelInfo vipLevelInfo = new VipLevelInfo();
		UserInfoResponse.VipInfo serverVipInfo = response.getVipInfo();
		vipLevelInfo.setLevel(serverVipInfo.getLevel());
		vipLevelInfo.setLevelName(serverVipInfo.getLevelName());
		vipLevelInfo.setExpiredAt(serverVipInfo.getExpiredAt());
		vipLevelInfo.setNextLevelDistance(serverVipInfo.getNextLevelDistance());
		vipLevelInfo.setCurrentExp(serverVipInfo.getCurrentExp());
		vipLevelInfo.setExpPromotion(serverVipInfo.getExpPromotion());
		vipLevelInfo.setPromotionProgress(serverVipInfo.getPromotionProgress());
		vipLevelInfo.setUrl(serverVipInfo.getUrl());
		userInfo.setVipInfo(vipLevelInfo);
		userInfo.setBindMobile(response.isBindMobile());
		userInfo.setBindWechat(response.isBindWechat());
		userInfo.setBindMobileAfterPay(response.isBindMobileAfterPay());
		userInfo.setSetPsw(response.isSetPsw());
		userInfo.setSetPayPsw(response.isSetPayPsw());
		// Items stay null when the response has none; getItems then returns an empty list.
		ArrayList<UserInfoResponse.UserMenuItem> serverMenuItemList = response.getItems();
		if (serverMenuItemList != null) {
			ArrayList<MenuItemInfo> menuItemList = new ArrayList<>();
			for (UserInfoResponse.UserMenuItem serverMenuItem : serverMenuItemList) {
				// Menu entries with action "set_psw" or "change_psw" are dropped and never reach
				// the items list.
				if ("set_psw".equals(serverMenuItem.getAction()) || "change_psw".equals(serverMenuItem.getAction())) {
					continue;
				}

				MenuItemInfo item = new MenuItemInfo();
				item.setIcon(serverMenuItem.getIcon());
				item.setAction(serverMenuItem.getAction());
				item.setActionType(serverMenuItem.getActionType());
				item.setUrl(serverMenuItem.getUrl());
				item.setDisplayName(serverMenuItem.getDisplayName());
				item.setCount(serverMenuItem.getCount());
				item.setUnreadCount(serverMenuItem.getUnreadCount());
				// The server's label field is stored as the label URL.
				item.setLabelUrl(serverMenuItem.getLabel());
				menuItemList.add(item);
			}
			userInfo.setItems(menuItemList);
		}

		return userInfo;
	}

	/**
	 * True when there are unread messages or any menu item has an unread count above zero. A null
	 * user gives false.
	 */
	public static boolean isRedDot(@Nullable UserInfo3 userInfo) {
		if (userInfo == null) return false;
		if (userInfo.unreadMsgCount > 0) return true;
		// getItems never returns null, so this loop needs no null check.
		for (MenuItemInfo menuItemInfo : userInfo.getItems()) {
			if (menuItemInfo.getUnreadCount() > 0) return true;
		}
		return false;
	}

	public ArrayList<MenuItemInfo> getItems() {
		// When unset, a new empty list is returned each time, so additions to it are not kept.
		return items == null ? new ArrayList<MenuItemInfo>(0) : items;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public int getUid() {
		return uid;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public VipLevelInfo getVipInfo() {
		return vipInfo;
	}

	public boolean isBindMobile() {
		return bindMobile;
	}

	public boolean isBindMobileAfterPay() {
		return bindMobileAfterPay;
	}

	public boolean isBindWechat() {
		return bindWechat;
	}

	public boolean isSetPayPsw() {
		return setPayPsw;
	}

	public boolean isSetPsw() {
		return setPsw;
	}

	public void setBindMobile(boolean bindMobile) {
		this.bindMobile = bindMobile;
	}

	public void setBindMobileAfterPay(boolean bindMobileAfterPay) {
		this.bindMobileAfterPay = bindMobileAfterPay;
	}

	public void setBindWechat(boolean bindWechat) {
		this.bindWechat = bindWechat;
	}

	public void setItems(ArrayList<MenuItemInfo> items) {
		this.items = items;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSetPayPsw(boolean setPayPsw) {
		this.setPayPsw = setPayPsw;
	}

	public void setSetPsw(boolean setPsw) {
		this.setPsw = setPsw;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public void setVipInfo(VipLevelInfo vipInfo) {
		this.vipInfo = vipInfo;
	}

}
