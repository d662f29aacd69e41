/*
 * Models the user-info response: each field is filled from the JSON key named in its
 * SerializedName annotation, with a list of UserMenuItem entries under items and a nested VipInfo
 * under vip_info, on top of whatever BaseResponse holds. Getters and setters read and write the
 * fields directly, with no validation or copying.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class UserInfoResponse extends BaseResponse {
	/**
	 * Starts as an empty list, so a fresh object returns a non-null list from getItems until a
	 * setter or deserialization replaces it.
	 */
	@Expose2
	@SerializedName("items")
	private ArrayList<UserMenuItem> items = new ArrayList<>();

	/**
	 * A primitive int, so a new object reports 0 until a value is set.
	 */
	@Expose2
	@SerializedName("user_id")
	private int uid;

	/**
	 * No default object is created, so getVipInfo returns null until one is set.
	 */
	@Expose2
	@SerializedName("vip_info")
	private VipInfo vipInfo;

	@Expose2
	@SerializedName("nickname")
	private String nickName;

	@Expose2
	@SerializedName("mobile")
	private String mobile;

	/**
	 * A primitive int, so it cannot be null and a new object reports 0 unread messages.
	 */
	@Expose2
	@SerializedName("msg_unread_count")
	private int unreadMsgCount;

	@Expose2
	@SerializedName("is_bind_mobile")
	private boolean bindMobile;

	/**
	 * The field is named isBindWechat, so its getter shares that name while its setter is
	 * setBindWechat; the explicit false equals the primitive default.
	 */
	@Expose2
	@SerializedName("is_bind_weixin")
	private boolean isBindWechat = false;

	/**
	 * setPsw and setPayPsw are separate flags read through isSetPsw and isSetPayPsw, and their
	 * setters are named setSetPsw and setSetPayPsw.
	 */
	@Expose2
	@SerializedName("is_set_psw")
	private boolean setPsw;

	@Expose2
	@SerializedName("is_set_pay_psw")
	private boolean setPayPsw;

	@Expose2
	@SerializedName("check_screen_time")
	private boolean checkScreenTime;

	@Expose2
	@SerializedName("guide_bind_mobile_after_pay")
	private boolean bindMobileAfterPay;

	/**
	 * One entry of the items list, holding text fields, a URL and counts; int fields start at 0
	 * and strings at null until set.
	 */
	public static class UserMenuItem {
		@Expose2
		@SerializedName("label")
		private String label;

		@Expose2
		@SerializedName("icon")
		private String icon;

		@Expose2
		@SerializedName("action")
		private String action;

		/**
		 * Stored as any int; this class gives its values no meaning and no range check.
		 */
		@Expose2
		@SerializedName("action_type")
		private int actionType;

		@Expose2
		@SerializedName("url")
		private String url;

		@Expose2
		@SerializedName("count")
		private int count;

		@Expose2
		@SerializedName("unread_count")
		private int unreadCount;

		@Expose2
		@SerializedName("display_name")
		private String displayName;

		public UserMenuItem() {
		}

		public String getAction() {
			return this.action;
		}

		public int getActionType() {
			return this.actionType;
		}

		public int getCount() {
			return this.count;
		}

		public String getDisplayName() {
			return this.displayName;
		}

		public String getIcon() {
			return this.icon;
		}

		public String getLabel() {
			return this.label;
		}

		public int getUnreadCount() {
			return this.unreadCount;
		}

		public String getUrl() {
			return this.url;
		}

		public void setAction(String str) {
			this.action = str;
		}

		public void setActionType(int i) {
			this.actionType = i;
		}

		public void setCount(int i) {
			this.count = i;
		}

		public void setDisplayName(String str) {
			this.displayName = str;
		}

		public void setIcon(String str) {
			this.icon = str;
		}

		public void setLabel(String str) {
			this.label = str;
		}

		public void setUnreadCount(int i) {
			this.unreadCount = i;
		}

		public void setUrl(String str) {
			this.url = str;
		}

	}

	/**
	 * VIP level data nested under vip_info: level, experience and progress as ints, with expiry,
	 * url and next-level distance kept as unparsed strings.
	 */
	public static class VipInfo {
		@Expose2
		@SerializedName("name")
		private String levelName;

		@Expose2
		@SerializedName("level")
		private int level;

		@Expose2
		@SerializedName("current_exp")
		private int currentExp;

		@Expose2
		@SerializedName("exp_promotion")
		private int expPromotion;

		/**
		 * Stored as given, with no range check.
		 */
		@Expose2
		@SerializedName("promotion_progress")
		private int promotionProgress;

		/**
		 * Held as text with no date parsing, so whatever the JSON holds passes through unchanged.
		 */
		@Expose2
		@SerializedName("expired_at")
		private String expiredAt;

		@Expose2
		@SerializedName("url")
		private String url;

		@Expose2
		@SerializedName("next_level_distance")
		private String nextLevelDistance;

		public VipInfo() {
		}

		/**
		 * Reads from a VipLevelInfo, not from this VipInfo, and leaves out url and
		 * next_level_distance. Values are concatenated as they are, so a null name or expiry
		 * appears as the text "null". Example: name=Gold&level=3&current_exp=120&...
		 */
		public static String toQueryString(VipLevelInfo levelInfo) {
			return "name=" + levelInfo.getLevelName() +
					"&level=" + levelInfo.getLevel() +
					"&current_exp=" + levelInfo.getCurrentExp() +
					"&exp_promotion=" + levelInfo.getExpPromotion() +
					"&promotion_progress=" + levelInfo.getPromotionProgress() +
					"&expired_at=" + levelInfo.getExpiredAt();
		}

		public int getCurrentExp() {
			return this.currentExp;
		}

		public int getExpPromotion() {
			return this.expPromotion;
		}

		public String getExpiredAt() {
			return this.expiredAt;
		}

		public int getLevel() {
			return this.level;
		}

		public String getLevelName() {
			return this.levelName;
		}

		public String getNextLevelDistance() {
			return this.nextLevelDistance;
		}

		public int getPromotionProgress() {
			return this.promotionProgress;
		}

		public String getUrl() {
			return this.url;
		}

		public void setCurrentExp(int i) {
			this.currentExp = i;
		}

		public void setExpPromotion(int i) {
			this.expPromotion = i;
		}

		public void setExpiredAt(String str) {
			this.expiredAt = str;
		}

		public void setLevel(int i) {
			this.level = i;
		}

		public void setLevelName(String str) {
			this.levelName = str;
		}

		public void setNextLevelDistance(String str) {
			this.nextLevelDistance = str;
		}

		public void setPromotionProgress(int i) {
			this.promotionProgress = i;
		}

		public void setUrl(String str) {
			this.url = str;
		}

	}

	/**
	 * Returns the list held by this object, not a copy, so changes made through it alter the
	 * response.
	 */
	public ArrayList<UserMenuItem> getItems() {
		return this.items;
	}

	public String getMobile() {
		return this.mobile;
	}

	public String getNickName() {
		return this.nickName;
	}

	public int getUid() {
		return this.uid;
	}

	public int getUnreadMsgCount() {
		return this.unreadMsgCount;
	}

	public VipInfo getVipInfo() {
		return this.vipInfo;
	}

	public boolean isBindMobile() {
		return this.bindMobile;
	}

	public boolean isBindMobileAfterPay() {
		return this.bindMobileAfterPay;
	}

	public boolean isBindWechat() {
		return this.isBindWechat;
	}

	public boolean isCheckScreenTime() {
		return this.checkScreenTime;
	}

	public boolean isSetPayPsw() {
		return this.setPayPsw;
	}

	public boolean isSetPsw() {
		return this.setPsw;
	}

	public void setBindMobile(boolean bindMobile) {
		this.bindMobile = bindMobile;
	}

	public void setBindMobileAfterPay(boolean bindMobileAfterPay) {
		this.bindMobileAfterPay = bindMobileAfterPay;
	}

	public void setBindWechat(boolean bindWechat) {
		this.isBindWechat = bindWechat;
	}

	public void setCheckScreenTime(boolean checkScreenTime) {
		this.checkScreenTime = checkScreenTime;
	}

	/**
	 * Replaces the starting empty list; passing null makes getItems return null.
	 */
	public void setItems(ArrayList<UserMenuItem> items) {
		this.items = items;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	public void setUnreadMsgCount(int i) {
		this.unreadMsgCount = i;
	}

	public void setVipInfo(VipInfo vipInfo) {
		this.vipInfo = vipInfo;
	}

}
