/*
 * Title bar with a close button, a back button and up to two selectable title tabs separated by a
 * splitter. The constructors inflate a layout whose resource and child ids are looked up by name
 * through ResourceIds and cache each child. Dp-based sizes from ScreenScale are then applied.
 * Every public method checks the cached child for null, because init() catches any failure during
 * inflation and leaves those fields unset. Tapping a tab calls selectTitle, which asks the
 * matching guard before updateSelection flips the selected state. updateSelection alone sets the
 * state without consulting any guard.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.ScreenScale;
import com.obbedex.services.external.hex.ViewUtils;

public class TitleBarView2 extends RelativeLayout {
	private View rootView = null;
	private View closeButton = null;
	private View titleLayout = null;
	private TextView firstTitle = null;
	private View splitter = null;
	private TextView secondTitle = null;
	private View backButton = null;
	private FirstTabGuard firstGuard = null;
	private SecondTabGuard secondGuard = null;
	
	/**
	 * All sizes go through ScreenScale.toPx, so the numbers passed in are in the screen-scaled
	 * unit, not raw pixels. This runs once from initViews, after the child views have been found.
	 */
	private void applyLayoutParams() {
		int marginSmall = ScreenScale.toPx(1);
		int marginSplitter = ScreenScale.toPx(3);
		int marginNormal = ScreenScale.toPx(11);
		int marginMedium = ScreenScale.toPx(20);
		int marginLarge = ScreenScale.toPx(32);
		int titleHeight = ScreenScale.toPx(38);
		int buttonSize = ScreenScale.toPx(40);
		int backMargin = ScreenScale.toPx(41);
		int titleMargin = ScreenScale.toPx(56);
		int viewHeight = ScreenScale.toPx(94);
		
		// Inflating with attachToRoot set to true returns the parent, so rootView is this bar
		// itself. It may have no layout params yet while it is still being constructed, hence the
		// fallback below.
		if(this.rootView != null) {
			ViewGroup.LayoutParams layoutParams = this.rootView.getLayoutParams();
			if(layoutParams != null) {
				layoutParams.height = viewHeight;
				this.rootView.setLayoutParams(layoutParams);
			}
			else {
				// Fallback params: full parent width and a fixed height of 94 scaled units.
				RelativeLayout.LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
				this.rootView.setLayoutParams(relativeLayoutParams);
			}
		}
		
		if(this.closeButton != null) {
			// The margin changes below apply only when the params returned by
			// ViewUtils.setViewSize support margins. The 11-unit padding on every side shrinks the
			// icon inside the 40-unit button.
			ViewGroup.LayoutParams layoutParams = ViewUtils.setViewSize(this.closeButton, buttonSize, buttonSize);
			if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
				marginLayoutParams.topMargin = 0;
				marginLayoutParams.setMarginEnd(0);
				this.closeButton.setLayoutParams(layoutParams);
			}
			this.closeButton.setPadding(marginNormal, marginNormal, marginNormal, marginNormal);
		}
		
		if(this.titleLayout != null) {
			ViewGroup.LayoutParams layoutParams = this.titleLayout.getLayoutParams();
			if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
				marginLayoutParams.topMargin = titleMargin;
				this.titleLayout.setLayoutParams(layoutParams);
			}
		}
		
		if(this.firstTitle != null) {
			this.firstTitle.setMinHeight(titleHeight);
			ScreenScale.setScaledTextSize(this.firstTitle, 24);
		}
		
		if(this.splitter != null) {
			ViewGroup.LayoutParams layoutParams = ViewUtils.setViewSize(this.splitter, marginSmall, marginMedium);
			if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
				marginLayoutParams.setMarginStart(marginMedium);
				this.splitter.setLayoutParams(layoutParams);
			}
		}
		
		if(this.secondTitle != null) {
			ViewGroup.LayoutParams layoutParams = this.secondTitle.getLayoutParams();
			if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
				marginLayoutParams.setMarginStart(marginMedium);
			}
			this.secondTitle.setMinHeight(titleHeight);
			ScreenScale.setScaledTextSize(this.secondTitle, 24);
		}
		
		if(this.backButton != null) {
			// The back button is a 32-unit square, offset 41 units from the start edge and 3 units
			// from the top.
			ViewGroup.LayoutParams layoutParams = ViewUtils.setViewSize(this.backButton, marginLarge, marginLarge);
			if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
				marginLayoutParams.setMarginStart(backMargin);
				marginLayoutParams.topMargin = marginSplitter;
				this.backButton.setLayoutParams(layoutParams);
			}
		}
	}
	
	public TitleBarView2(Context context) {
		super(context);
		this.init();
	}

	public TitleBarView2(Context context, AttributeSet attr) {
		super(context, attr);
		this.init();
	}

	public TitleBarView2(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.init();
	}
	
	/**
	 * Any exception from inflation or lookup is printed and swallowed, so the view can exist with
	 * some or all of its children null.
	 */
	private void init() {
		try {
			this.initViews(this.getContext());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews(Context context) {
		if(context == null) {
			return;
		}
		
		// The layout and the ids are resolved by name at runtime rather than through generated R
		// constants.
		this.rootView = LayoutInflater.from(context).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_title_bar_view_2"), this, true);
		if(this.rootView == null) {
			return;
		}
		
		this.closeButton = this.rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_close_btn"));
		this.titleLayout = this.rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_layout"));
		this.firstTitle = (TextView)this.rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_first"));
		this.splitter = this.rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_spilt"));
		this.secondTitle = (TextView)this.rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_second"));
		this.backButton = this.rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_back_btn"));
		
		this.applyLayoutParams();
		
		if(this.firstTitle != null) {
			// The first tab starts selected, so isFirstTitleSelected returns true until another
			// selection is made.
			this.firstTitle.setSelected(true);
			ViewUtils.setClickListener(this.firstTitle, new ViewUtils.ClickAction() {

				@Override
				public void perform() {
					selectTitle(true);
				}
			});
		}
		
		if(this.secondTitle != null) {
			ViewUtils.setClickListener(this.secondTitle, new ViewUtils.ClickAction() {
				
				@Override
				public void perform() {
					selectTitle(false);
				}
			});
		}
	}
	
	/**
	 * 设置页面标题
	 */
	public void setTitles(@StringRes int first,
						  @DrawableRes int firstIcon,
						  @StringRes int second,
						  @DrawableRes int secondIcon) {
		// -1 marks an absent text or icon. A tab is shown if it has either one, and the splitter
		// follows the second tab, since it only separates two tabs.
		boolean showFirst = (first != -1 || firstIcon != -1);
		boolean showSecond = (second != -1 || secondIcon != -1);
		int firstVisibility = (showFirst ? View.VISIBLE : View.GONE);
		int secondVisibility = (showSecond ? View.VISIBLE : View.GONE);
		
		ViewUtils.setViewVisibility(this.firstTitle, firstVisibility);
		ViewUtils.setViewVisibility(this.secondTitle, secondVisibility);
		ViewUtils.setViewVisibility(this.splitter, secondVisibility);
		
		// Vertical padding is only added when both tabs are visible; with a single tab both values
		// are 0.
		int paddingTop = (showFirst && showSecond ? ScreenScale.toPx(4) : ScreenScale.toPx(0));
		int paddingBottom = (showFirst && showSecond ? ScreenScale.toPx(2) : ScreenScale.toPx(0));
		
		if(first != -1 && this.firstTitle != null) {
			this.firstTitle.setText(first);
			this.firstTitle.setPadding(0, paddingTop, 0, paddingBottom);
		}
		
		if(second != -1 && this.secondTitle != null) {
			this.secondTitle.setText(second);
			this.secondTitle.setPadding(0, paddingTop, 0, paddingBottom);
		}
		
		Resources resources = this.getResources();
		if(resources != null && (firstIcon != -1 || secondIcon != -1)) {
			// Two tabs get 28-unit icons with 8-unit spacing; a single tab gets 36-unit icons with
			// 16-unit spacing.
			int drawablePadding = (showFirst && showSecond ? ScreenScale.toPx(8) : ScreenScale.toPx(16));
			int drawableSize = (showFirst && showSecond ? ScreenScale.toPx(28) : ScreenScale.toPx(36));
			
			if(firstIcon != -1 && this.firstTitle != null) {
				this.firstTitle.setCompoundDrawablePadding(drawablePadding);
				Drawable icon = ResourcesCompat.getDrawable(resources, firstIcon, null);
				if(icon != null) {
					// Bounds must be set before setCompoundDrawables, which uses the drawable's
					// own bounds instead of its intrinsic size.
					icon.setBounds(0, 0, drawableSize, drawableSize);
					this.firstTitle.setCompoundDrawables(icon, null, null, null);
				}
			}
			
			if(secondIcon != -1 && this.secondTitle != null) {
				this.secondTitle.setCompoundDrawablePadding(drawablePadding);
				Drawable icon = ResourcesCompat.getDrawable(resources, secondIcon, null);
				if(icon != null) {
					icon.setBounds(0, 0, drawableSize, drawableSize);
					this.secondTitle.setCompoundDrawables(icon, null, null, null);
				}
			}
		}
	}
	
	/**
	 * 设置回退按钮点击事件
	 */
	public void setBackListener(ViewUtils.ClickAction action) {
		if(this.backButton != null) {
			// A null action removes the back button from the layout (GONE) and clears its click
			// listener.
			ViewUtils.setViewVisibility(this.backButton, action == null ? View.GONE : View.VISIBLE);
			if(action != null) {
				ViewUtils.setClickListener(this.backButton, action);
			}
			else {
				this.backButton.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * 设置栏目切换时的绝对控制接口
	 */
	public void setGuards(FirstTabGuard first, SecondTabGuard second) {
		// Either guard may be null; a null guard lets that tab be selected without any check.
		this.firstGuard = first;
		this.secondGuard = second;
	}
	
	/**
	 * 选择某个标题
	 */
	public void selectTitle(boolean first) {
		// With no guard for the requested tab the switch goes ahead. If the guard returns false,
		// the current selection stays unchanged.
		boolean canSwitch = true;
		
		if(first) {
			if(this.firstGuard != null) {
				canSwitch = this.firstGuard.canSwitch();
			}
		}
		else {
			if(this.secondGuard != null) {
				canSwitch = this.secondGuard.canSwitch();
			}
		}
		
		if(canSwitch) {
			this.updateSelection(first);
		}
	}
	
	/**
	 * 当前选中的是否为第一个标题
	 */
	public boolean isFirstTitleSelected() {
		if(this.firstTitle == null) {
			return false;
		}
		return this.firstTitle.isSelected();
	}
	
	/**
	 * 隐藏关闭按钮
	 */
	public void hideCloseButton() {
		if(this.closeButton != null) {
			this.closeButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置关闭事件
	 */
	public void setCloseListener(ViewUtils.ClickAction action) {
		if(this.closeButton != null) {
			// A null action makes the close button INVISIBLE rather than GONE, so it still takes
			// up its space. hideCloseButton, by contrast, removes it from the layout.
			ViewUtils.setViewVisibility(this.closeButton, action == null ? View.INVISIBLE : View.VISIBLE);
			if(action != null) {
				ViewUtils.setClickListener(this.closeButton, action);
			}
			else {
				this.closeButton.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Selects one tab and deselects the other directly, without asking the guards.
	 */
	public void updateSelection(boolean selectFirst) {
		if(this.firstTitle != null) {
			this.firstTitle.setSelected(selectFirst);
		}
		
		if(this.secondTitle != null) {
			this.secondTitle.setSelected(!selectFirst);
		}
	}
	
	public interface SecondTabGuard {
		boolean canSwitch();
	}
	
	public interface FirstTabGuard {
		boolean canSwitch();
	}
}
