/*
 * Response model holding a list of coupons and, beside it, reasons why particular user coupons
 * cannot be used, each reason keyed by its user coupon id. Both lists are filled from the JSON
 * keys named in the annotations and are returned as stored.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.Nullable;

import java.util.ArrayList;

public class CouponResponse2 extends BaseResponse {
	@Expose2
	@SerializedName("coupons")
	private ArrayList<CouponModel.Coupon> coupons;
	@Expose2
	@SerializedName("unusable_reasons")
	private ArrayList<UnusableReason> reasons;

	public static class UnusableReason {
		@Expose2
		@SerializedName("user_coupon_id")
		private String couponId;
		@Expose2
		@SerializedName("reason")
		private String reason;
		
		public String getCouponId() {
			return this.couponId;
		}
		
		public String getReason() {
			return this.reason;
		}
		
		public void setCouponId(String str) {
			this.couponId = str;
		}
		
		public void setReason(String str) {
			this.reason = str;
		}
	}

	/**
	 * No default list is created, so this returns null until a list is set.
	 */
	@Nullable
	public ArrayList<CouponModel.Coupon> getCoupons() {
		return this.coupons;
	}

	@Nullable
	public ArrayList<UnusableReason> getReasons() {
		return this.reasons;
	}

	public void setCoupons(ArrayList<CouponModel.Coupon> coupons) {
		this.coupons = coupons;
	}

	public void setReasons(ArrayList<UnusableReason> reasons) {
		this.reasons = reasons;
	}
}
