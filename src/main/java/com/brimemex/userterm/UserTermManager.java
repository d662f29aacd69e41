package com.brimemex.userterm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

/**
 * 协议管理器
 */
public class UserTermManager {

    /**
     * Keys must match the channel name exactly, including the prefix, for a lookup to succeed.
     */
    private static HashMap<String, String> channelIdMap = new HashMap<>();
    private boolean enabled = true;
    private boolean needDialog = false;
    private boolean cancelable = true;
    private Dialog dialog;
    private UserTermCallback callback;
    /**
     * 协议类型，决定展示哪个渠道的协议文案
     */
    private int agreementType;
    private boolean dismissedByCode;
    private String channelName;
    /**
     * Static, so the agreement state is shared by every user of the class, not held per dialog.
     */
    private static boolean agreed;

    static {
        channelIdMap.put("OneSDK渠道_360", "3");
        channelIdMap.put("OneSDK渠道_小米", "6");
        channelIdMap.put("OneSDK渠道_老虎", "9");
        channelIdMap.put("OneSDK渠道_酷派", "44");
        channelIdMap.put("OneSDK渠道_52tt", "78");
        channelIdMap.put("OneSDK渠道_斗鱼", "126");
        channelIdMap.put("OneSDK渠道_虎牙", "166");
        channelIdMap.put("OneSDK渠道_哔哩哔哩", "123");
        channelIdMap.put("OneSDK渠道_爱奇艺", "29");
        channelIdMap.put("OneSDK渠道_游戏fan(聚合)", "154");
        channelIdMap.put("OneSDK渠道_4399", "23");
        channelIdMap.put("OneSDK渠道_oppo", "8");
        channelIdMap.put("OneSDK渠道_金立", "43");
    }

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

    /**
     * The dialog reports the user's choice through this callback; disagree also runs when the
     * dialog is closed without agreeing.
     */
    public interface UserTermCallback {
        void agree();
        void disagree();
    }
    

    public static class ChannelInfo {
        /**
         * Gson reads and writes this field under the JSON key "sdkName", whatever the field is
         * named.
         */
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

    /**
     * 弹出用户协议确认弹窗
     */
    private void showUserTermDialog(final Context activity) {
        try {
            if (dialog != null && dialog.isShowing()) {
                // Marks this dismissal as programmatic so the dismiss listener does not report it
                // as a refusal; the listener clears the flag again.
                dismissedByCode = true;
                if (!isContextValid("UserTerm", activity)) {
                    Log.d("UserTerm", "showUserTermDialog dismiss context not invalid!!!");
                    return;
                } else {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout, views and style are looked up by resource name, so these names must exist in the
        // app's resources. A missing id leaves a null view and fails at its first use.
        View dialogView = LayoutInflater.from(activity).inflate(getResourceId(activity, "lib_function_sdk_user_term", "layout"), null);
        Button disagreeButton = dialogView.findViewById(getResourceId(activity, "lib_tip_serveTerms_disagreeButton", "id"));
        Button agreeButton = dialogView.findViewById(getResourceId(activity, "lib_tip_serveTerms_agreeButton", "id"));
        TextView bodyText = dialogView.findViewById(getResourceId(activity, "lib_tip_textview", "id"));
        TextView titleText = dialogView.findViewById(getResourceId(activity, "lib_tip_title_text", "id"));
        // Sized in dp rather than sp, so the body text does not follow the system font scale.
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        bindContent(bodyText);
        initDialogListeners(agreeButton, disagreeButton, bodyText, titleText, dialog, activity);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Fires for every dismissal, including the back key, since only outside touches
                // are disabled. It reports a refusal only when the user has not agreed and the
                // code did not close the dialog itself.
                if (!agreed && !dismissedByCode) {
                    notifyDisagree();
                }
                // Reset on every dismissal so the flag covers only the one programmatic dismiss it
                // was set for.
                dismissedByCode = false;
            }
        });
        // Checked again before showing. If the context is no longer valid, the new dialog stays in
        // the field but is never shown.
        if (!isContextValid("UserTerm", activity)) {
            Log.d("UserTerm", "showUserTermDialog show context not invalid!!!");
        } else {
            dialog.show();
            
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            if (window != null) {
                lp.copyFrom(window.getAttributes());
                // Cancelable dialogs are 540dp wide at full height; otherwise they are full width
                // and 540dp tall.
                if (cancelable) {
                    lp.width = dpToPx(activity, 540);
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = dpToPx(activity, 540);
                }
                window.setAttributes(lp);
                // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, which hides the status bar
                // while the dialog is shown.
                window.setFlags(1024, 1024);
                window.setWindowAnimations(getResourceId(activity, "LibTipDialog_EnterAnimationDialog", "style"));
            }
        }
    }
    
    /**
     * 通知用户不同意
     */
    private void notifyDisagree() {
        // Clears the static agreement and stops any pending prompt before the callback runs, so
        // the callback sees the refused state.
        agreed = false;
        needDialog = false;
        if (callback != null) {
            callback.disagree();
        }
    }

    private UserTermManager() {}

    /**
     * Returns the consent text for the current agreementType as an HTML body fragment. There is no
     * html or head element, so whatever displays it has to accept a bare body. The field is read
     * on every call and nothing is cached, so a later change to agreementType shows on the next
     * call.
     */
    private String getAgreementHtml() {
        // Declared without a value, so Java's definite-assignment rule rejects at compile time any
        // new case that reaches the return without setting str.
        String str;
        // Every value not listed here falls through to the default text. That includes 0, which
        // agreementType holds if it was never set. Each case ends in break; dropping one would let
        // the next case overwrite str.
        switch (agreementType) {
            // Case 154 alone uses the "1-0" template. It links three of its own documents on a
            // separate host and repeats them in a closing acceptance list, with no channel SDK
            // paragraph. Every other case, default included, uses the "2-1" template.
            case 154:// 安久渠道自有协议
                // The t attribute on each link is not standard HTML and browsers ignore it, so any
                // meaning it has comes from the code that renders this string.
                str = "<body> <!-- 温馨提示1-0 --> <p>欢迎您使用远航网络的服务！我们将按照 《<a href=\"https://protocol.partner.example/protocol?recordUuid=8d9d27f9-aff5-4598-8272-5376a0989982\" target=\"_blank\" t=\"远航网络用户协议</\">远航网络用户协议</a>》向您提供服务，并按照《<a href=\"https://protocol.partner.example/protocol?recordUuid=adc2d417-0701-4f28-9e43-648c91a6042d\" target=\"_blank\" t=\"远航网络个人信息保护政策\">远航网络个人信息保护政策</a>》与《<a href=\"https://protocol.partner.example/protocol?recordUuid=f75bfedc-931f-4d46-906d-bd80e297c75a\" target=\"_blank\" t=\"远航网络儿童个人信息保护指引\">远航网络儿童个人信息保护指引</a>》收集和处理您的个人信息。</p> <p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p> <p><b>点击“同意”表示您已理解并接受：</b></p> <p>《<a href=\"https://protocol.partner.example/protocol?recordUuid=8d9d27f9-aff5-4598-8272-5376a0989982\" target=\"_blank\" t=\"远航网络用户协议\">远航网络用户协议</a>》 《<a href=\"https://protocol.partner.example/protocol?recordUuid=adc2d417-0701-4f28-9e43-648c91a6042d\" target=\"_blank\" t=\"远航网络个人信息保护政策\">远航网络个人信息保护政策</a>》《<a href=\"https://protocol.partner.example/protocol?recordUuid=f75bfedc-931f-4d46-906d-bd80e297c75a\" target=\"_blank\" t=\"远航网络儿童个人信息保护指引\">远航网络儿童个人信息保护指引</a>》</p> </body>";
                break;
            // From here on, each case repeats the shared "2-1" paragraphs in full and changes only
            // the channel bullet and its links. Edits to the shared wording have to be copied into
            // every case and into default, since nothing builds them from one place.
            case 166:// 虎牙
                // Some cases join lines with "\n" and others with a single space. HTML collapses
                // both to one space, so the rendered text is the same either way. The six &nbsp;
                // entities make the visible indent, because ordinary leading spaces would collapse
                // too.
                str = "<body>\n" +
                        "<!-- 温馨提示2-1 -->\n" +
                        "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/>\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/>\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过虎牙渠道使用我们的服务，虎牙联运SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://hd.huya.com/huyaDIYzt/6811/pc/index.html#diySetTab=1\" target=\"_blank\" t=\"虎牙游戏联运SDK隐私政策\">虎牙游戏联运SDK隐私政策</a></u>。<br/>\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n" +
                        "</body>";
                break;
            case 3:// 360
                str = "<body> <!-- 温馨提示2-1 --> <p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过360渠道使用我们的服务，360渠道SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://sqhd.u.360.cn/prod_use_agreement.html\" target=\"_blank\" t=\"360手游SDK用户协议\">360手游SDK用户协议</a></u>、<u><a href=\"https://sqhd.u.360.cn/ue_plan.html\" target=\"_blank\" t=\"360手游SDK隐私政策\">隐私政策</a></u>。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p> </body>";
                break;
            case 8:// 欢太
                str = "<body>\n"
                        + "<!-- 温馨提示2-1 -->\n"
                        + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过欢太渠道登录和使用我们的手游服务时，欢太渠道SDK通过我们的服务所收集的个人信息可以参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用欢太<u><a href=\"https://ie-activity-cn.heytapimage.com/ie-activity/staticActivity/kpmYVr/htmls/kpmYVr.html\" target=\"_blank\" t=\"合作游戏SDK个人信息保护政策\">合作游戏SDK个人信息保护政策</a></u>。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
                        + "</body>";
                break;
            case 6:// 小米
                str = "<body>\n"
                        + "<!-- 温馨提示2-1 -->\n"
                        + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过小米渠道使用我们的服务，小米SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"https://privacy.mi.com/xiaomigame-sdk/zh_CN/\" target=\"_blank\" t=\"小米游戏服务隐私政策\">小米游戏服务隐私政策</a></u>》。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
                        + "</body>";
                break;
            case 29:// 爱奇艺
                str = "<body>\n"
                        + "<!-- 温馨提示2-1 -->\n"
                        + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过爱奇艺渠道使用我们的服务，爱奇艺SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"http://sale.game.iqiyi.com/news-template/?cmsId=10520191028175615700&newsId=18\" target=\"_blank\" t=\"爱奇艺游戏隐私政策\">爱奇艺游戏隐私政策</a></u>。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
                        + "</body>";
                break;
            case 78:// TT玩加
                str = "<body>\n"
                        + "<!-- 温馨提示2-1 -->\n"
                        + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过TT玩加渠道使用我们的服务，TT玩加SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"http://tg.ttwanjia.com/tt/yisi20210316.html\" target=\"_blank\" t=\"TT玩加隐私保护指引\">TT玩加隐私保护指引</a></u>》。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
                        + "</body>";
                break;
            // This text is not an exact copy of the shared template. The user agreement link
            // title, the real-name line and the channel line without a leading "·" all differ from
            // the other cases, so a search-and-replace over the shared wording may miss this one.
            case 123:// bilibili
                str = "<body>\n"
                        + "<!-- 温馨提示2-1 -->\n"
                        + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份证号码和姓名以满足实名认证要求。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;如您通过bilibili渠道登录和使用我们的手游服务时，bilibili渠道SDK通过我们的服务所收集的个人信息可以参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用bilibili<u><a href=\"https://game.bilibili.com/yhxy/\" target=\"_blank\" t=\"哔哩哔哩游戏中心用户协议\">游戏中心用户协议</a></u>、<u><a href=\"https://www.bilibili.com/blackboard/privacy-h5.html\" target=\"_blank\" t=\"哔哩哔哩隐私政策\">隐私政策</a></u>。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
                        + "</body>";
                break;
            case 126:// 斗鱼
                str = "<body>\n"
                        + "<!-- 温馨提示2-1 -->\n"
                        + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过斗鱼渠道使用我们的服务，斗鱼SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"https://www.douyu.com/cms/ptgz/202007/31/16102.shtml\" target=\"_blank\" t=\"斗鱼用户注册协议\">斗鱼用户注册协议</a></u>》、《<u><a href=\"https://www.douyu.com/cms/ptgz/202008/06/16154.shtml\" target=\"_blank\" t=\"斗鱼隐私权协议\">斗鱼隐私权协议</a></u>》。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
                        + "</body>";
                break;
            case 43:// 金立
                str = "<body> <!-- 温馨提示2-1 --> <p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过金立渠道使用我们的服务，金立渠道SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用金立<u><a href=\"https://dev-game.gionee.com/help/page/id/174.html\" target=\"_blank\" t=\"金立SDK隐私政策\">隐私政策</a></u>。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p> </body>";
                break;
            case 44:// 酷派
                str = "<body>\n"
                        + "<!-- 温馨提示2-1 -->\n"
                        + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过酷派渠道使用我们的服务，酷派SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://static.coolpad.com/help/coolpad_agreement.html\" target=\"_blank\" t=\"酷派用户协议\">酷派用户协议</a></u>、<u><a href=\"https://static.coolpad.com/help/coolpad_privacy.html\" target=\"_blank\" t=\"酷派SDK隐私政策\">酷派隐私政策</a></u>。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
                        + "</body>";
                break;
            case 23:// 4399
                str = "<body> <!-- 温馨提示2-1 --> <p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过4399渠道使用我们的服务，4399渠道SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://ptlogin.4399.com/www_resource/protocol.html\" target=\"_blank\" t=\"4399通行证用户服务协议\">4399通行证用户服务协议</a></u>。<br/> "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p> </body>";
                break;
            // Fallback for any value without its own case. Its channel bullet names no specific
            // SDK and points to the third party's own policy, so this text is what any channel
            // without a case of its own will show.
            default:// 通用渠道方
                str = "<body>\n"
                        + "<!-- 温馨提示2-1 -->\n"
                        + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星辰互娱游戏服务！<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>星辰互娱游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>星辰互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星辰互娱游戏账号时，需提交手机号或电子邮箱地址。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过渠道方等第三方登录和使用我们的手游服务时，该第三方通过我们的服务所收集的个人信息可以参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"星辰互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用该第三方的隐私政策。<br/>\n"
                        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
                        + "</body>";
                break;
        }
        // Never null: every path through the switch assigns str before reaching here.
        return str;
    }

    // Static HTML texts of the user agreement prompts shown for the different channels.
    // bilibili channel
    private static final String bilibiliTermsHtml = "<body>\n"
    + "<!-- 温馨提示2-1 -->\n"
    + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用远航互娱游戏服务！<br/>\n"
    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.voyage.example/www/contract.html\" target=\"_blank\"><u>远航互娱用户协议</u></a>》"
    + "《<a href=\"https://static.voyage.example/www/privacy.html\" target=\"_blank\"><u>远航互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如："
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册远航互娱游戏账号时，需提交手机号或电子邮箱地址。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份证号码和姓名以满足实名认证要求。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;如您通过bilibili渠道登录和使用我们的手游服务时，bilibili渠道SDK通过我们的服务所收集的个人信息可以参见"
    + "<u><a href=\"https://static.voyage.example/www/channelprivacy.html\" target=\"_blank\" t=\"远航互娱渠道方信息收集与分享情况表\">这里</a></u>"
    + "，并适用bilibili"
    + "<u><a href=\"https://game.bilibili.com/yhxy/\" target=\"_blank\" t=\"哔哩哔哩游戏中心用户协议\">游戏中心用户协议</a></u>、"
    + "<u><a href=\"https://www.bilibili.com/blackboard/privacy-h5.html\" target=\"_blank\" t=\"哔哩哔哩隐私政策\">隐私政策</a></u>。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
    + "</body>";
    
    
    // publisher's own terms
    private static final String publisherTermsHtml = "<body> "
    + "<!-- 温馨提示1-0 --> "
    + "<p>欢迎您使用云帆网络的服务！我们将按照 《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=8d9d27f9-aff5-4598-8272-5376a0989982\" target=\"_blank\" t=\"云帆网络用户协议</\">云帆网络用户协议</a>》向您提供服务，并按照"
    + "《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=adc2d417-0701-4f28-9e43-648c91a6042d\" target=\"_blank\" t=\"云帆网络个人信息保护政策\">云帆网络个人信息保护政策</a>》与《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=f75bfedc-931f-4d46-906d-bd80e297c75a\" target=\"_blank\" t=\"云帆网络儿童个人信息保护指引\">云帆网络儿童个人信息保护指引</a>》收集和处理您的个人信息。</p> "
    + "<p><b>"
    + "<u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u>"
    + "</b></p> "
    + "<p><b>点击“同意”表示您已理解并接受：</b></p> "
    + "<p>《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=8d9d27f9-aff5-4598-8272-5376a0989982\" target=\"_blank\" t=\"云帆网络用户协议\">云帆网络用户协议</a>》"
    + " 《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=adc2d417-0701-4f28-9e43-648c91a6042d\" target=\"_blank\" t=\"云帆网络个人信息保护政策\">云帆网络个人信息保护政策</a>》"
    + "《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=f75bfedc-931f-4d46-906d-bd80e297c75a\" target=\"_blank\" t=\"云帆网络儿童个人信息保护指引\">云帆网络儿童个人信息保护指引</a>》"
    + "</p> "
    + "</body>";
    
    // 4399 channel
    private static final String channel4399TermsHtml = "<body> "
    + "<!-- 温馨提示2-1 --> "
    + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用远航互娱游戏服务！<br/> "
    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.voyage.example/www/contract.html\" target=\"_blank\"><u>远航互娱游戏用户协议</u></a>》"
    + "《<a href=\"https://static.voyage.example/www/privacy.html\" target=\"_blank\"><u>远航互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如："
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册远航互娱游戏账号时，需提交手机号或电子邮箱地址。"
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。"
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。"
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过4399渠道使用我们的服务，4399渠道SDK所收集的您的个人信息参见"
    + "<u><a href=\"https://static.voyage.example/www/channelprivacy.html\" target=\"_blank\" t=\"远航互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用"
    + "<u><a href=\"https://ptlogin.4399.com/www_resource/protocol.html\" target=\"_blank\" t=\"4399通行证用户服务协议\">4399通行证用户服务协议</a></u>。"
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p> "
    + "</body>";
    
    // HeyTap channel
    private static final String heytapTermsHtml = "<body>\n"
    + "<!-- 温馨提示2-1 -->\n"
    + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用远航互娱游戏服务！<br/>\n"
    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.voyage.example/www/contract.html\" target=\"_blank\"><u>远航互娱游戏用户协议</u></a>》"
    + "《<a href=\"https://static.voyage.example/www/privacy.html\" target=\"_blank\"><u>远航互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如："
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册远航互娱游戏账号时，需提交手机号或电子邮箱地址。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过欢太渠道登录和使用我们的手游服务时，欢太渠道SDK通过我们的服务所收集的个人信息可以参见"
    + "<u><a href=\"https://static.voyage.example/www/channelprivacy.html\" target=\"_blank\" t=\"远航互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用欢太"
    + "<u><a href=\"https://ie-activity-cn.heytapimage.com/ie-activity/staticActivity/kpmYVr/htmls/kpmYVr.html\" target=\"_blank\" t=\"合作游戏SDK个人信息保护政策\">合作游戏SDK个人信息保护政策</a></u>。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
    + "</body>";

    /*
     * HTML agreement texts shown for the Xiaomi, generic third-party, Coolpad and TT channels.
     */

	/**
	 * All four strings share the same wrapper, greeting, agreement links and first three bullets.
	 * Only the last bullet, which names the channel SDK and its privacy terms, differs. Any edit
	 * to the shared text has to be repeated in all four, or channels will show different wording.
	 */
	private static final String xiaomiChannelTermsHtml = "<body>\n<!-- 温馨提示2-1 -->\n<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用示例游戏服务！<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册示例游戏账号时，需提交手机号或电子邮箱地址。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过小米渠道使用我们的服务，小米SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"https://privacy.mi.com/xiaomigame-sdk/zh_CN/\" target=\"_blank\" t=\"小米游戏服务隐私政策\">小米游戏服务隐私政策</a></u>》。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n</body>";

	/**
	 * In this generic version, the last bullet names no SDK and refers to the third party's own
	 * privacy policy instead of linking one.
	 */
	private static final String thirdPartyChannelTermsHtml = "<body>\n<!-- 温馨提示2-1 -->\n<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用示例游戏服务！<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册示例游戏账号时，需提交手机号或电子邮箱地址。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过渠道方等第三方登录和使用我们的手游服务时，该第三方通过我们的服务所收集的个人信息可以参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></u>，并适用该第三方的隐私政策。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n</body>";

	/**
	 * The Coolpad bullet links two documents, an agreement and a privacy policy, separated by an
	 * enumeration comma rather than wrapped in book-title marks.
	 */
	private static final String coolpadChannelTermsHtml = "<body>\n<!-- 温馨提示2-1 -->\n<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用示例游戏服务！<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册示例游戏账号时，需提交手机号或电子邮箱地址。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过酷派渠道使用我们的服务，酷派SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://static.coolpad.com/help/coolpad_agreement.html\" target=\"_blank\" t=\"酷派用户协议\">酷派用户协议</a></u>、<u><a href=\"https://static.coolpad.com/help/coolpad_privacy.html\" target=\"_blank\" t=\"酷派SDK隐私政策\">酷派隐私政策</a></u>。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n</body>";

	private static final String ttChannelTermsHtml = "<body>\n<!-- 温馨提示2-1 -->\n<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用示例游戏服务！<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册示例游戏账号时，需提交手机号或电子邮箱地址。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过TT玩加渠道使用我们的服务，TT玩加SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"http://tg.ttwanjia.com/tt/yisi20210316.html\" target=\"_blank\" t=\"TT玩加隐私保护指引\">TT玩加隐私保护指引</a></u>》。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n</body>";

    private static final String TERM_HTML_VARIANT_1 = 
            "<body>\n" +
            "<!-- 温馨提示2-1 -->\n" +
            "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星河游戏服务！<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://terms.example/www/contract.html\" target=\"_blank\"><u>星河游戏用户协议</u></a>》《<a href=\"https://terms.example/www/privacy.html\" target=\"_blank\"><u>星河游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星河游戏账号时，需提交手机号或电子邮箱地址。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过斗鱼渠道使用我们的服务，斗鱼SDK所收集的您的个人信息参见<u><a href=\"https://terms.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"https://www.douyu.com/cms/ptgz/202007/31/16102.shtml\" target=\"_blank\" t=\"斗鱼用户注册协议\">斗鱼用户注册协议</a></u>》、《<u><a href=\"https://www.douyu.com/cms/ptgz/202008/06/16154.shtml\" target=\"_blank\" t=\"斗鱼隐私权协议\">斗鱼隐私权协议</a></u>》。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n" +
            "</body>";

    /**
     * These texts differ from one another only in the paragraph naming the distribution channel
     * and its policy links.
     */
    private static final String TERM_HTML_VARIANT_2 = 
            "<body>\n" +
            "<!-- 温馨提示2-1 -->\n" +
            "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星河游戏服务！<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://terms.example/www/contract.html\" target=\"_blank\"><u>星河游戏用户协议</u></a>》《<a href=\"https://terms.example/www/privacy.html\" target=\"_blank\"><u>星河游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星河游戏账号时，需提交手机号或电子邮箱地址。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过虎牙渠道使用我们的服务，虎牙联运SDK所收集的您的个人信息参见<u><a href=\"https://terms.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://hd.huya.com/huyaDIYzt/6811/pc/index.html#diySetTab=1\" target=\"_blank\" t=\"虎牙游戏联运SDK隐私政策\">虎牙游戏联运SDK隐私政策</a></u>。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n" +
            "</body>";

    private static final String TERM_HTML_VARIANT_3 =
            "<body>\n" +
            "<!-- 温馨提示2-1 -->\n" +
            "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星河游戏服务！<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://terms.example/www/contract.html\" target=\"_blank\"><u>星河游戏用户协议</u></a>》《<a href=\"https://terms.example/www/privacy.html\" target=\"_blank\"><u>星河游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星河游戏账号时，需提交手机号或电子邮箱地址。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过爱奇艺渠道使用我们的服务，爱奇艺SDK所收集的您的个人信息参见<u><a href=\"https://terms.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"http://sale.game.iqiyi.com/news-template/?cmsId=10520191028175615700&newsId=18\" target=\"_blank\" t=\"爱奇艺游戏隐私政策\">爱奇艺游戏隐私政策</a></u>。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n" +
            "</body>";
}
