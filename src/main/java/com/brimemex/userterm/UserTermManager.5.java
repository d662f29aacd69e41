package com.brimemex.userterm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;

public class UserTermManager {

	private UserTermCallback callback;
	private static boolean agreed;
	private boolean enabled = true;
	private boolean needDialog = false;
	private boolean cancelable = true;
	private int agreementType;
	private String channelName;
	private Dialog dialog;

	private static HashMap<String, String> channelIdMap = new HashMap<>();

	/**
	 * The holder class is loaded only on the first getInstance call, and the JVM runs class
	 * initialization once, so the instance is created lazily and only once.
	 */
	private static class InstanceHolder {
		private static final UserTermManager INSTANCE = new UserTermManager();
	}

	public static UserTermManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private boolean isCachedAgree(Context context) {
		Context appContext;
		if (context == null) {
			Log.d("UserTerm", "isUserTermCacheAgree context null!");
			return false;
		} else {
			Log.d("UserTerm", "isUserTermCacheAgree");
			appContext = context.getApplicationContext();
			SharedPreferences sharedPreferences = appContext.getSharedPreferences("sp_fatigue_user_term_cache_file", 0);
			if (sharedPreferences != null) {
				boolean isLocalAgree = sharedPreferences.getBoolean("sp_fatigue_user_term_agree_key", false);
				Log.d("UserTerm", "isUserTermCacheAgree isLocalAgree=" + isLocalAgree);
				return isLocalAgree;
			} else {
				Log.d("UserTerm", "isUserTermCacheAgree sharedPreferences null.");
				return false;
			}
		}
	}

	private void saveCachedAgree(Context context) {
		Context appContext;
		if (context == null) {
			Log.d("UserTerm", "saveUserTermCacheAgree context null!");
		} else {
			Log.d("UserTerm", "saveUserTermCacheAgree");
			appContext = context.getApplicationContext();
			SharedPreferences sharedPreferences = appContext.getSharedPreferences("sp_fatigue_user_term_cache_file", 0);
			if (sharedPreferences != null) {
				// commit writes synchronously, so the flag is on disk before the callback runs.
				sharedPreferences.edit().putBoolean("sp_fatigue_user_term_agree_key", true).commit();
				Log.d("UserTerm", "saveUserTermCacheAgree isLocalAgree=true");
			}
		}
	}

	public void show(Activity activity, UserTermCallback userTermCallback) {
		this.show(activity, true, userTermCallback);
	}

	public void show(Activity context, boolean cancelable, UserTermCallback userTermCallback) {
		this.cancelable = cancelable;
		if (userTermCallback == null) {
			// A null callback throws before any state changes.
			throw new RuntimeException("IUserTermCallback can't be NULL!!!!");
		}
		// agreed is static and set only in markAgreed, so after one agreement in this process
		// every later call reports agree without reading preferences.
		if (agreed) {
			userTermCallback.agree();
		} else {
			try {
				String channelName = this.getChannelName();
				Log.d("UserTerm", "channelName=" + channelName);
				// If the channel name is empty, missing from the map or not numeric, agreementType
				// keeps its previous value, which starts at 0.
				if (!TextUtils.isEmpty(channelName)
						&& !TextUtils.isEmpty(channelIdMap.get(channelName))) {
					agreementType = Integer.parseInt(channelIdMap.get(channelName));
				}
			} catch (Exception e) {
				Log.e("UserTerm", e.getMessage());
			} catch (Error error) {
				Log.e("UserTerm", error.getMessage());
			}
			Log.d("UserTerm", "USER_TERM_VERSION_NAME=USER_TERM_VERSION_NAME_1.11");
			this.enabled = true;
			this.callback = userTermCallback;

			try {
				this.showDialogIfNeeded(context);
			} catch (Exception e) {
				e.printStackTrace();
				// 出错时兜底视为同意
				if (callback != null)
					callback.agree();
				Log.e("UserTerm", "openUserTerm Exception:" + e.getMessage());
			} catch (Error error) {
				Log.e("UserTerm", error.getMessage());
			}
		}
	}

	private String getChannelName() {
		String channelValue = readChannelFile();
		if (TextUtils.isEmpty(channelValue)) {
			Log.d("UserTerm", "oneChannel");
		}

		try {
			if (!TextUtils.isEmpty(channelValue)) {
				Type type = new TypeToken<ChannelInfo>() {
				}.getType();
				ChannelInfo channelInfo = (ChannelInfo) this.fromJson(channelValue, type);
				if (channelInfo != null)
					return channelInfo.getSdkName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private void showDialogIfNeeded(Context context) {
		// A stored agreement skips the dialog. The static flag is not set here, so each show reads
		// preferences again.
		if (isCachedAgree(context)) {
			if (callback != null)
				callback.agree();
		} else {
			// channelName holds the HTML returned here, and bindContent renders it.
			this.channelName = getAgreementHtml();

			this.showUserTermDialog(context);
		}
	}

	private void bindContent(TextView contentView) {
		setHtmlText(contentView, channelName);
	}
	private void initDialogListeners(final View agreeBtn, final View disagreeBtn, final TextView contentView, final TextView dialogTitle, final Dialog dialog, final Context context) {
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("UserTerm", "agreeBtn mChannelId=" + agreementType
						+ ", mNeedShowSecond=" + enabled);
				// Types 9 and 154 finish on a single agree click. Every other type takes two
				// clicks: the first swaps in a second notice and clears enabled, and the second
				// records the agreement.
				if (agreementType == 9 || agreementType == 154) {
					// Agreement is recorded only while the context is an Activity that is not
					// finishing. Otherwise the click is ignored and the dialog stays open.
					if (!isContextValid("UserTerm", context)) {
						Log.d("UserTerm", "initDialogListener agreeBtn context not invalid!!!");
						return;
					}

					markAgreed(context);
					dialog.dismiss();
				} else {
					if (enabled) {
						dialogTitle.setText("个人信息共享提示");
						setHtmlText(contentView, "<body> <!-- 温馨提示2-2 --> <br/> " +
								"<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用<b>当前账号</b>（指您当前使用的<b>游戏分发平台或应用商店账号</b>）登录和充值时，" +
								"该账号方会通过接入我们服务中的SDK或其他方式获取您的登录和充值信息、设备信息、相关系统权限（如您授权），" +
								"具体可参见《<a href=\"https://www.vendor.example/safestatic/channelprivacy.html#t2\" target=\"_blank\"><u>安卓渠道方处理个人信息列表</u></a>》" +
								"中<b>关于该渠道方的规定</b>。 " +
								"<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;如您不同意，您将无法使用<b>当前账号</b>登录游戏。</p> </body>");
						enabled = false;
					} else {
						if (!isContextValid("UserTerm", context)) {
							Log.d("UserTerm", "initDialogListener disagreeBtn context not invalid!!!");
							return;
						}

						markAgreed(context);
						dialog.dismiss();
					}
				}
			}
		});

		disagreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("UserTerm", "disagreeBtn mChannelId=" + agreementType);
				// Resetting enabled makes the next dialog start again at the first step of the
				// two-click flow.
				enabled = true;
				dialog.dismiss();
			}
		});
	}

	private String readChannelFile() {
		// If the resource is absent the stream is null. The reader then throws, the exception is
		// caught, and an empty string is returned.
		InputStream inputStream = UserTermManager.class.getResourceAsStream("/wellevia/sdk/ver_onesdk_channel.txt");
		StringBuilder builder = new StringBuilder();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets a trailing newline. JSON parsing ignores that whitespace.
				builder.append(line + "\n");
			}
			inputStream.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return builder.toString();
	}

	/**
	 * The flags are set and the choice is saved before the callback runs. A show call made from
	 * inside agree() therefore returns at once through the static agreed check.
	 */
	private void markAgreed(Context context) {
		agreed = true;
		needDialog = false;
		saveCachedAgree(context);
		if (callback != null)
			callback.agree();
	}

	private void setHtmlText(TextView textView, String content) {
		// Null or empty content leaves the view's current text untouched.
		if (!TextUtils.isEmpty(content)) {
			textView.setText(Html.fromHtml(content));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private <T> T fromJson(String json, Type typeOfT) {
		// Only @Expose fields are filled, which is why sdkName carries that annotation.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		T t = null;
		try {
			t = gson.fromJson(json, typeOfT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return t;
	}

	public interface UserTermCallback {
		void agree();
		void disagree();
	}

	public static class ChannelInfo {
		@Expose
		@SerializedName("sdkName")
		private String sdkName;

		public String getSdkName() {
			return sdkName;
		}

		public void setSdkName(String sdkName) {
			this.sdkName = sdkName;
		}
	}

	/**
	 * 上下文是否为有效的 Activity：为空、不是 Activity 或 Activity.isFinishing=true 时无效
	 * <p>
	 *
	 * @param tag     日志Tag
	 * @param context 上下文
	 * @return true有效；false 无效；
	 */
	private boolean isContextValid(String tag, Context context) {
		if (context == null) {
			Log.d(tag, "isActivityInvalid context is NULL!!!");
			return false;
		} else if (!(context instanceof Activity)) {
			Log.d(tag, "isActivityInvalid " + context.getClass().getName() + " is Not Activity!!!");
			return false;

		} else if (((Activity) context).isFinishing()) {
			Log.d(tag, "isActivityInvalid " + context.getClass().getName() + " is finishing!!!");
			return false;
		}
		return true;
	}

	private static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private int dpToPx(Context context, int value) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, for example 10 dp at density 2.75 gives 27.5 +
		// 0.5 = 28 px.
		return (int) (value * scale + 0.5f);
	}
}
