/*
 * Runs the SDK lifecycle for the game through one shared instance, forwarding init, login, pay,
 * logout and role reports to a channel object that loadChannel creates by reflection. init resets
 * state on the UI thread and then starts three steps: a 3-second splash, an analytics wait capped
 * at 3 seconds, and channel init. notifyInitResult reports success once all three succeed, or
 * failure as soon as the channel step fails. Most public calls hop to the game activity's UI
 * thread and share static state such as the channel, activity, account and role info. Login needs
 * a finished init; pay and logout also need a logged-in user.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.analytics.SdkAnalytics;
import com.brimemex.onesdk.onesdkcore.task.ChannelUserInfoTask;
import com.brimemex.onesdk.onesdkcore.task.LoginTask;
import com.brimemex.onesdk.onesdkcore.task.PayOrderTask;
import com.brimemex.onesdk.onesdkcore.task.PreOrderTask;
import com.brimemex.onesdk.onesdkcore.bean.OneSDKAccount;
import com.brimemex.onesdk.onesdkcore.bean.OneSDKAppInfo;
import com.brimemex.onesdk.onesdkcore.bean.OneSDKOrderInfo;
import com.brimemex.onesdk.onesdkcore.bean.OneSDKRoleInfo;
import com.brimemex.onesdk.onesdkcore.config.ChannelsReader;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.net.RequestSender;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKChannel;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKChannelUserInfo;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKPurchaseInfo;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.openonesdk.SDKMultidexApplication;
import com.brimemex.onesdk.onesdkcore.param.BaseLoginParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.DefaultOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.param.Purchase2PayParams;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.SdkInfoReader;
import com.brimemex.onesdk.onesdkcore.util.AppVersionUtil;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.brimemex.onesdk.onesdkcore.util.ToastUtil;
import com.brimemex.onesdk.onesdkcore.util.exception.InitException;
import com.brimemex.onesdk.onesdkcore.util.exception.OneSDKException;
import com.wellevia.framework.base.device.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public final class OneSDKCore2 {

	static final String TAG = "OneSDKCore";

	/**
	 * 当前渠道实现
	 */
	static OneSDKChannelBase channel;

	/**
	 * 当前 Activity
	 */
	static Activity gameActivity;

	/**
	 * Built by init from the channel name, the channel version and the chosen app id, then passed
	 * to setupConfig.
	 */
	private static String configFileName;

	/**
	 * Filled by fillAppInfo during startInit; until then the public getters fall back to 0 or an
	 * empty string.
	 */
	private static OneSDKAppInfo appInfo;

	/**
	 * 当前 OneSDK 登陆账号信息
	 */
	private static OneSDKAccount account;

	/**
	 * 当前订单信息。
	 */
	private static OneSDKOrderInfo orderInfo;

	/**
	 * 当前 SDK 登陆成功后，游戏通过接口设置的用户信息
	 */
	static OneSDKRoleInfo roleInfo;

	/**
	 * 当前 SDK 是否登陆成功
	 */
	boolean loggedIn;

	/**
	 * OneSDK 框架（闪屏）的初始化状态
	 */
	private InitStatus initStatus;
	/**
	 * 渠道初始化状态
	 */
	InitStatus channelInitStatus;
	/**
	 * 统计初始化（或等待超时）状态
	 */
	private InitStatus timeoutStatus;

	/**
	 * Created in the static initializer, so loading this class runs loadChannel and may block
	 * there until multidex loading is done.
	 */
	private final static OneSDKCore2 instance;

	/**
	 * Supplied by the channel and stored in setupConfig; the get*Config methods read it, so they
	 * depend on startInit having reached that step.
	 */
	private ConfigReader configReader;

	/**
	 * 初始化操作使用
	 */
	private int appId;
	private String appKey;
	private int channelId;
	private String channelName;
	private String channelVersion;

	/**
	 * 各操作上次调用的时间，用于防止重复调用。
	 */
	private ArrayMap<Operation, Long> operationTimes;

	/**
	 * 初始化失败信息
	 */
	String errorMessage = "";

	/**
	 * 初始化的回调函数
	 */
	private IOneSDKAPICallback.IInitCallback initCallback;

	/**
	 * 登陆的回调函数
	 */
	IOneSDKAPICallback.ILoginCallback loginCallback;

	/**
	 * 登出的回调函数
	 */
	private IOneSDKAPICallback.ILogoutCallback logoutCallback;

	/**
	 * Every pay result handler reads this field when it fires rather than capturing it.
	 */
	IOneSDKAPICallback.IPayCallback payCallback;

	/**
	 * The message code for the analytics timeout, taken from this instance's hashCode; the handler
	 * below reacts only to this code.
	 */
	final int timeoutMessageWhat;
	/**
	 * Bound to the main looper, so the timeout message and the analytics posts in startAnalytics
	 * are handled on the UI thread.
	 */
	final Handler handler;

	static {
		// The constructor calls loadChannel, which may wait for multidex and throws
		// OneSDKException if the channel class cannot be created.
		instance = new OneSDKCore2();
		// This may be null here; init reads the activity again and rejects null.
		gameActivity = OneSDKContext.getGameActivity();
	}

	private OneSDKCore2() {
		loadChannel();
		initStatus = InitStatus.PROCESSING;
		channelInitStatus = InitStatus.PROCESSING;
		timeoutStatus = InitStatus.PROCESSING;
		operationTimes = new ArrayMap<>();

		errorMessage = "";

		timeoutMessageWhat = hashCode();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					if (msg.what == timeoutMessageWhat) {
						// The timeout message fires either after the 3-second delay or at once
						// when analytics reports init; both cases mark the analytics step as done.
						timeoutStatus = InitStatus.SUCCESS;
						// A channel failure has already been reported by onChannelInitFail.
						if (channelInitStatus != InitStatus.FAIL) {
							notifyInitResult();
						}
					}
				}
			}
		};
	}

	/**
	 * Runs the init steps in order. Any exception, including the InitException for a bad id, key
	 * or channel id, is caught below and reported through initCallback instead of reaching the
	 * caller.
	 */
	private void startInit() {
		try {
			errorMessage = "";
			// Example: app id 0, an empty key or channel id 0 skips every step and ends in an init
			// failure.
			if (appId > 0 && !TextUtils.isEmpty(appKey) && channelId > 0) {
				fillAppInfo();
				setupConfig(appKey, channelVersion, configFileName, channel.getConfigReader());
				DownloadParams.setNetMode(channel.initOneSDKDevEnv().getNetMode());
				RequestSender.setTimeoutMs(channel.getChannelNetworkTimeout());
				// showSplash, startAnalytics and initChannel each drive one of the three statuses
				// that notifyInitResult combines.
				showSplash();
				startAnalytics();
				initChannel();
			} else {
				throw new InitException("mAppId <= 0 || TextUtils.isEmpty(mAppKey) || mChannelId <= 0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is stored on channelInitStatus, which notifyInitResult reports as
			// failure and which makes the splash timer skip onSplashDone.
			channelInitStatus = InitStatus.FAIL;
			errorMessage = e.getMessage();
			notifyInitResult();
		}
	}

	/**
	 * Caps the wait for analytics at 3 seconds. If analytics reports init first, the listener
	 * replaces the pending delayed message with an immediate one.
	 */
	private void startAnalytics() {
		handler.sendEmptyMessageDelayed(timeoutMessageWhat, 3 * 1000L);
		InnerAnalyticsAPI.addOnInitListener(new InnerAnalyticsAPI.OnInitListener() {
			@Override
			public void onInit() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The hasMessages check stops a late analytics init, arriving after the
						// timeout has already fired, from sending the message and reporting init
						// again.
						if (handler.hasMessages(timeoutMessageWhat)) {
							handler.removeMessages(timeoutMessageWhat);
							handler.sendEmptyMessage(timeoutMessageWhat);
						}
					}
				});
			}
		});
		InnerAnalyticsAPI.getInstance().logStartSDK();
		InnerAnalyticsAPI.getInstance().logStartGame();
		OneSDKAnalyticsAPI.getInstance();
	}

	/**
	 * Reuses the static appInfo across inits and overwrites each field from the values init chose,
	 * plus the channel's login and pay scheme versions.
	 */
	private void fillAppInfo() {
		if (appInfo == null) {
			appInfo = new OneSDKAppInfo();
		}
		appInfo.setAppId(appId);
		appInfo.setAppKey(appKey);
		appInfo.setChannelId(channelId);
		appInfo.setChannelName(channelName);
		appInfo.setChannelVersion(channelVersion);
		appInfo.setLoginSchemeVersion(channel.getLoginSchemeVersion());
		appInfo.setPaySchemeVersion(channel.getPaySchemeVersion());
	}

	/**
	 * Shows a full-screen, non-cancelable dialog with the splash image for the current orientation
	 * for 3 seconds, then calls onSplashDone. If loading or showing fails, the catch marks the
	 * splash done at once so init is not held up.
	 */
	private void showSplash() {
		InputStream inputStream = null;
		try {
			String fileName = null;
			// Portrait and landscape each pick their own asset; any other orientation leaves
			// fileName null.
			switch (gameActivity.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				fileName = "common_flash_portrait.png";
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				fileName = "common_flash_landscape.png";
				break;
			default:
				break;
			}
			inputStream = gameActivity.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			final BitmapDrawable drawable = new BitmapDrawable(gameActivity.getResources(), bitmap);
			final Dialog splashDialog = new Dialog(gameActivity);
			// 去掉dailog的标题，需要在setContentView()之前
			splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 设置全屏
			final Window window = splashDialog.getWindow();
			// getWindow can return null; in that case the full-screen flags and cutout mode are
			// skipped.
			if (window != null) {
				// 隐藏状态栏和底部导航栏
				int systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_FULLSCREEN;
				window.getDecorView().setSystemUiVisibility(systemUiVisibility);
				window.getDecorView().setPadding(0,0,0,0);
				WindowManager.LayoutParams attributes = window.getAttributes();
				// 允许闪屏延伸到刘海区域
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				}
			}
			LinearLayout mSplashLayout = new LinearLayout(gameActivity);
			// setBackground exists from API 16; older releases use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mSplashLayout.setBackground(drawable);
			} else {
				mSplashLayout.setBackgroundDrawable(drawable);
			}
			splashDialog.setContentView(mSplashLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			splashDialog.setCancelable(false);
			if (window != null) {
				window.setBackgroundDrawableResource(android.R.color.transparent);
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			splashDialog.show();

			// The Timer runs on a background thread, so the dismiss hops back to the UI thread. If
			// the activity is finishing, neither dismiss nor onSplashDone runs and initStatus
			// stays PROCESSING.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					gameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!gameActivity.isFinishing()) {
								splashDialog.dismiss();
								// After a channel failure, onSplashDone is skipped because the
								// failure has already been reported.
								if (channelInitStatus != InitStatus.FAIL) {
									onSplashDone();
								}
							}
						}
					});
				}
			}, 3000);
		} catch (Exception e) {
			LogUtil.w(TAG, e.getMessage());
			// runOnUiThread runs this at once when already on the UI thread, as it is when reached
			// from init.
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onSplashDone();
				}
			});
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Marks the splash step done; success still waits for the channel and the analytics timeout.
	 */
	private void onSplashDone() {
		initStatus = InitStatus.SUCCESS;
		notifyInitResult();
	}

	/**
	 * Called after each status change, and it reads the statuses when the posted runnable runs. It
	 * reports success when all three are SUCCESS, failure when initStatus or channelInitStatus is
	 * FAIL, and nothing otherwise. timeoutStatus is never set to FAIL, so analytics can delay init
	 * but not fail it. Example: splash SUCCESS, channel SUCCESS and timeout PROCESSING report
	 * nothing until the timeout message fires.
	 */
	final synchronized void notifyInitResult() {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (initStatus == InitStatus.SUCCESS && channelInitStatus == InitStatus.SUCCESS
						&& timeoutStatus == InitStatus.SUCCESS) {
					InnerAnalyticsAPI.getInstance().logStartSDKSuccess();
					initCallback.onInitSucceed();
				} else if (initStatus == InitStatus.FAIL || channelInitStatus == InitStatus.FAIL) {
					InnerAnalyticsAPI.getInstance().logStartSDKFail(errorMessage);
					initCallback.onInitFailed(errorMessage);
				}
			}
		});
	}

	/**
	 * Gives the channel a listener whose result sets channelInitStatus and runs notifyInitResult
	 * again; on failure, errorMessage carries the channel's text to onInitFailed.
	 */
	private synchronized void initChannel() {
		channelInitStatus = InitStatus.PROCESSING;
		channel.onInitImpl(new IChannelInit() {
			@Override
			public void onChannelInitFail(String message) {
				channelInitStatus = InitStatus.FAIL;
				errorMessage = message;
				notifyInitResult();
			}

			@Override
			public void onChannelInitSucceed() {
				channelInitStatus = InitStatus.SUCCESS;
				notifyInitResult();
			}

		});
	}

	/**
	 * timeoutStatus is ignored here, so operations can pass before the analytics wait ends; a
	 * failed check shows a not-initialized toast.
	 */
	final boolean checkInitialized() {
		boolean result = (initStatus == InitStatus.SUCCESS && channelInitStatus == InitStatus.SUCCESS);
		if (!result) {
			LogUtil.d(TAG, "checkInit false");
			ToastUtil.makeToast(gameActivity, OneSDKLocalConfig.getInstance().CORE_NO_INIT);
		}
		return result;
	}

	/**
	 * 登录成功后，显示悬浮窗。
	 */
	final void showFloatView() {
		channel.showFloatViewImpl();
	}

	public static OneSDKCore2 getInstance() {
		return instance;
	}

	/**
	 * For null it returns a callback that does nothing, so the channel can call onComplete without
	 * a null check.
	 */
	private IOneSDKAPICallback.ICompleteCallback wrapCallback(IOneSDKAPICallback.ICompleteCallback callback) {
		if (callback == null) {
			return new IOneSDKAPICallback.ICompleteCallback() {
				@Override
				public void onComplete() {
				}
			};
		}
		return callback;
	}

	/**
	 * Runs on the UI thread after pay's checks. A null app info, account or params throws
	 * OneSDKException, and invalid params are reported through payCallback with an empty order id.
	 * Otherwise the order is placed directly, or after a PreOrderTask, depending on the fatigue
	 * lookup below.
	 */
	private void startPay(final OneSDKOrderParams orderParams) {
		if (appInfo == null) {
			throw new OneSDKException("appInfo is null");
		}

		if (account == null) {
			throw new OneSDKException("account is null");
		}

		if (orderParams == null) {
			throw new OneSDKException("orderParams is null");
		}

		InnerAnalyticsAPI.getInstance().logOrder_GameOrderStart(orderParams);

		SdkAnalytics.onPayStart(orderParams.getProductId());//参数产品ID

		if (!orderParams.validateParams()) {
			LogUtil.e(TAG, "onOneSDKPayOrderFailed : orderParams validate failed");
			ToastUtil.makeToastOneSDK(gameActivity, OneSDKLocalConfig.getInstance().CORE_PAY_ERROR);

			payCallback.onPayFailed("", "onOneSDKPayOrderFailed : orderParams validate failed");
			InnerAnalyticsAPI.getInstance().logOrder_NotifyGameFail();

			SdkAnalytics.onPayFail(orderParams.getProductId(), "", "orderParams validate failed");//参数产品ID,错误码和错误信息
			return;
		}

		// The channel may supply its own order params; null falls back to DefaultOrderParams built
		// from the game's params.
		BaseOrderParams baseParams = channel.onPayInit(orderParams);

		if (baseParams == null) {
			baseParams = new DefaultOrderParams(orderParams);
		}

		LogUtil.d(TAG, "OneSDKOrderParams:" + GsonUtil2.toJson(orderParams));

		boolean realUser = false;
		boolean accountType = false;

		// 通过反射查询防沉迷信息，查询失败时直接下单。
		try {
			// Classes and methods are found by name; if any is missing, the catch below leaves
			// both flags false.
			Class<?> oneFunctionSDK = Class.forName("com.brimemex.onefunction.open.OneFunctionSDK");
			Class<?> fatigueAPI = Class.forName("com.brimemex.onefunction.open.sub.FatigueAPI");
			Class<?> fatigueBaseInfo = Class.forName("com.brimemex.onefunction.open.bean.FatigueBaseInfo");
			Method userMethod = oneFunctionSDK.getMethod("fatigueAPI");
			Object userAPI = userMethod.invoke(null);

			Method tips = fatigueAPI.getMethod("getFatigueBaseInfo");
			Object tipsInfo = tips.invoke(userAPI);
			Method realNameUserMethod = fatigueBaseInfo.getMethod("getRealUser");
			Method accountTypeMethod = fatigueBaseInfo.getMethod("getAccountType");

			// realUser needs getRealUser to return 1 and accountType needs getAccountType to
			// return 0; any other value leaves the flag false.
			if ((Integer) realNameUserMethod.invoke(tipsInfo) == 1) {
				realUser = true;
			}
			if ((Integer) accountTypeMethod.invoke(tipsInfo) == 0) {
				accountType = true;
			}

		} catch (Exception | Error e) {
			e.printStackTrace();
		}

		// Example: getRealUser 1 and getAccountType 0 go through PreOrderTask first, while
		// getRealUser 0 or any lookup failure places the order at once.
		if (!realUser || !accountType) {
			payOneOrder(orderParams, baseParams);
			return;
		}

		// Copied to a final local because baseParams is reassigned above and the anonymous
		// callback can capture only effectively final variables.
		final BaseOrderParams finalBaseParams = baseParams;
		new PreOrderTask(gameActivity, orderParams, baseParams, new PreOrderTask.PreOrderCallback() {
			@Override
			public void onSuccess() {
				payOneOrder(orderParams, finalBaseParams);
			}

			@Override
			public void onFail() {
				LogUtil.d(TAG, "onOneSDKPayOrderFailed\tmsg :MinorOrderTips-dialog-fail");
				ToastUtil.makeToastOneSDK(gameActivity, OneSDKLocalConfig.getInstance().CORE_PAY_ERROR);

				// 未成年不允许支付。
				payCallback.onPayFailed("", "onOneSDKPayOrderFail：msg = " + OneSDKLocalConfig.getInstance().CORE_PAY_ERROR);
				InnerAnalyticsAPI.getInstance().logOrder_NotifyGameFail();

				SdkAnalytics.onPayFail(orderParams.getProductId(), "", OneSDKLocalConfig.getInstance().CORE_PAY_ERROR);
			}
		}).start();
	}

	/**
	 * Places the order in two stages: PayOrderTask creates the OneSDK order, and on success the
	 * channel's onPayImpl runs with the returned extra data. orderPayChannel turns each outcome
	 * into one payCallback call plus analytics logs, tagged with its order id.
	 */
	private void payOneOrder(final OneSDKOrderParams orderParams, BaseOrderParams baseParams) {

		final ChannelPay orderPayChannel = new ChannelPay() {

			// Stays empty until setOrderId runs, so failures in the OneSDK order stage report an
			// empty id.
			String mOrderId = "";

			@Override
			public void onCommonChannelPayCancelled() {
				// Each channel outcome is posted to the UI thread before the game's pay callback
				// runs.
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderCancel(mOrderId);
						LogUtil.d(TAG, "onCommonChannelPayCancelled");
						payCallback.onPayCancelled(mOrderId);
						InnerAnalyticsAPI.getInstance().logOrder_NotifyGameCancel();

						SdkAnalytics.onPayCancel(orderParams.getProductId());//参数产品ID
					}
				});

			}

			@Override
			public void onCommonChannelPayFail(final int errorCode, final String msg) {
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderFail(mOrderId);
						LogUtil.d(TAG, "onCommonChannelPayFail errorCode :" + errorCode + "\tmsg :" + msg);
						ToastUtil.makeToastChannelSDK(gameActivity, channel.getChannelName(), OneSDKLocalConfig.getInstance().CORE_PAY_ERROR);

						payCallback.onPayFailed(mOrderId, "onCommonChannelPayFail：msg = " + msg + "\terrorCode = " + errorCode);
						InnerAnalyticsAPI.getInstance().logOrder_NotifyGameFail();

						SdkAnalytics.onPayFail(orderParams.getProductId(), String.valueOf(errorCode), msg);//参数产品ID,错误码和错误信息
					}
				});

			}

			@Override
			public void onCommonChannelPaySucceed() {
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderSuccess(mOrderId);
						LogUtil.d(TAG, "onCommonChannelPaySucceed");
						payCallback.onPaySucceed(mOrderId);
						InnerAnalyticsAPI.getInstance().logOrder_NotifyGameSuccess();

						SdkAnalytics.onPaySuccess(orderParams.getProductId());//参数产品ID
					}
				});

			}

			@Override
			public void onCommonChannelPayUnknow(final String msg) {
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderUnknown(mOrderId);
						LogUtil.d(TAG, "onCommonChannelPayUnknow msg :" + msg);

						payCallback.onPayUnkown(mOrderId, msg);
						InnerAnalyticsAPI.getInstance().logOrder_NotifyGameUnknown();

						SdkAnalytics.onPaySuccess(orderParams.getProductId());//参数产品ID
					}
				});

			}

			@Override
			public void onOneSDKPayOrderFailed(final int errorCode, final String msg) {
				// This is not posted itself, because the PayOrderTask listener below already calls
				// it on the UI thread.
				LogUtil.d(TAG, "onOneSDKPayOrderFailed errorCode :" + errorCode + "\tmsg :" + msg);
				ToastUtil.makeToastOneSDK(gameActivity, OneSDKLocalConfig.getInstance().CORE_PAY_ERROR);

				payCallback.onPayFailed(mOrderId, "onOneSDKPayOrderFail：msg = " + msg + "\terrorCode = " + errorCode);
				InnerAnalyticsAPI.getInstance().logOrder_NotifyGameFail();

				SdkAnalytics.onPayFail(orderParams.getProductId(), String.valueOf(errorCode), msg);//参数产品ID,错误码和错误信息
			}

			@Override
			public void onOneSDKPayOrderSucceed() {
				LogUtil.d(TAG, "onOneSDKPayOrderSucceed");
			}

			@Override
			void setOrderId(String orderId) {
				// A null id keeps the current value, which starts as an empty string.
				if (orderId != null) {
					mOrderId = orderId;
				}
			}
		};

		// Taken from the channel's params, which can differ from the game's product id that
		// SdkAnalytics records.
		final String productId = baseParams.getProductId();

		InnerAnalyticsAPI.getInstance().logOrder_OneOrderStart();

		new PayOrderTask(gameActivity, orderParams, baseParams, new IOneSDKChannelPay() {
			@Override
			public void onOneSDKPayOrderFailed(final int errorCode, final String msg) {
				InnerAnalyticsAPI.getInstance().logOrder_OneOrderFail(orderParams, String.valueOf(errorCode));

				LogUtil.d(TAG, "onOneSDKPayOrderFailed errorCode :" + errorCode + "\tmsg :" + msg);

				// Codes 9000 to 9999 with a non-empty message toast that message. For example,
				// 9100 with "x" shows "x", while 9100 with an empty message, or code 10000, shows
				// the generic pay error.
				if ((errorCode < 10000) && (errorCode >= 9000) && !TextUtils.isEmpty(msg)) {
					ToastUtil.makeToast(gameActivity, msg, false);
				} else {
					ToastUtil.makeToastOneSDK(gameActivity, OneSDKLocalConfig.getInstance().CORE_PAY_ERROR);
				}

				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						orderPayChannel.onOneSDKPayOrderFailed(errorCode, msg);
					}
				});

			}

			@Override
			public void onOneSDKPayOrderSucceed(final String extraOne, final String orderId) {
				InnerAnalyticsAPI.getInstance().logOrder_OneOrderSuccess(orderParams, orderId);

				LogUtil.d(TAG, "onOneSDKPayOrderSucceed orderId :" + orderId + "\textraOne :" + extraOne);
				// This only logs; the channel payment starts in the runnable posted below.
				orderPayChannel.onOneSDKPayOrderSucceed();

				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderStart(orderId, productId);
						// Set before onPayImpl so that every channel outcome reports this order
						// id.
						orderPayChannel.setOrderId(orderId);
						channel.onPayImpl(orderParams, extraOne, orderPayChannel);
					}
				});

			}
		}).start();
	}

	/**
	 * Keeps the channel's reader and loads the named config file; a JSONException goes up to
	 * startInit, which reports it as an init failure.
	 */
	private void setupConfig(String appKey, String channelVersion, String configFileName, ConfigReader configReader)
			throws JSONException {
		this.configReader = configReader;
		this.configReader.setBasic(appKey, channelVersion);
		this.configReader.readConfigFileName(configFileName);
	}

	/**
	 * The flag is set by the login success path and cleared by init and finishLogout.
	 */
	final boolean checkLogin() {
		if (!loggedIn) {
			LogUtil.d(TAG, "checkLogin false");
			ToastUtil.makeToast(gameActivity, OneSDKLocalConfig.getInstance().CORE_NO_LOGIN);
		}
		return loggedIn;
	}

	/**
	 * Throttles each operation on its own: a call is accepted only if more than 2 seconds have
	 * passed since the last accepted call of that kind, and only accepted calls update the stored
	 * time. Example: INIT accepted at t=10000 ms, a second INIT at 11500 is rejected and leaves
	 * 10000 stored, and one at 12001 is accepted. A missing entry counts as time 0, so the first
	 * call passes. Every caller runs it on the UI thread.
	 */
	private boolean checkInterval(Operation operation) {
		long nowTime = System.currentTimeMillis();
		boolean result = nowTime
				- (operationTimes.get(operation) == null ? 0 : operationTimes.get(operation)) > 2 * 1000L;
		if (result) {
			operationTimes.put(operation, nowTime);
		}
		LogUtil.d(TAG, "checkInterval result = " + result);
		return result;
	}

	/**
	 * Creates the shared order info on first use; the second null check under the class lock stops
	 * two threads that both saw null from each creating one.
	 */
	public OneSDKOrderInfo getOrderInfo() {
		if (orderInfo == null) {
			synchronized (OneSDKCore2.class) {
				if (orderInfo == null) {
					orderInfo = new OneSDKOrderInfo();
				}
			}
		}
		return orderInfo;
	}

	private void dismissFloatView() {
		channel.dismissFloatViewImpl();
	}

	/**
	 * On the UI thread, logs a game start and a restart to analytics, but only when
	 * OneSDKDevFacade.INSTANCE reports a nonzero app id.
	 */
	public void onRestart() {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (OneSDKDevFacade.INSTANCE.getAppId() != 0) {
					InnerAnalyticsAPI.getInstance().logStartGame();
					InnerAnalyticsAPI.getInstance().onRestart();
				}
			}

		});
	}

	public OneSDKChannelBase getChannel() {
		return channel;
	}

	/**
	 * Creates the channel once by reflection. If the app uses multidex and it is not loaded yet,
	 * the thread waits on the SDKMultidexApplication class monitor until it is notified; an
	 * interrupt is logged and loading goes on. Any failure to create the class becomes
	 * OneSDKException.
	 */
	public static void loadChannel() {

		if (channel == null) {
			synchronized (SDKMultidexApplication.class) {
				try {
					if (SDKMultidexApplication.useMutiDex()) {
						if (!SDKMultidexApplication.hasLoadMutiDex()) {
							SDKMultidexApplication.class.wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					channel = (OneSDKChannelBase) Class
							.forName("com.brimemex.onesdk.onesdkcommon.onesdkchannel.OneSDKChannel").newInstance();
				} catch (Exception ex) {
					throw new OneSDKException("Loading OneSDKChannel failed!");
				}
			}
		}
	}

	/**
	 * Starts from an entry whose three names all equal the display name; for channel ids up to
	 * 100, a matching ChannelsReader entry replaces it. Before init getChannelId is 0, so the
	 * lookup uses id 0.
	 */
	public OneSDKChannel getChannelInfo() {
		OneSDKChannel tCurrentChannel = new OneSDKChannel();
		tCurrentChannel.setBiName(getChannelDisplayName());
		tCurrentChannel.setChannelName(getChannelDisplayName());
		tCurrentChannel.setChannelDesc(getChannelDisplayName());
		if (getChannelId() <= 100) {
			ChannelsReader tChannelsReader = new ChannelsReader();
			OneSDKChannel oneSDKChannel = tChannelsReader.getChannel(getChannelId());
			if (oneSDKChannel != null) {
				tCurrentChannel = oneSDKChannel;
			}
		}

		return tCurrentChannel;
	}

	/**
	 * When DeviceUtils has no UUID yet, this logs an error and returns an empty string.
	 */
	public String getAppUUID() {
		final String uuid = DeviceUtils.getDeviceUUID(gameActivity);
		if (uuid == null) {
			LogUtil.e(TAG, "Please calling 'onesdkGetAppUUID' in or after OneSDK's callback method 'onInitSucceed'!");
			return "";
		}
		return uuid;
	}

	public OneSDKIdentification getChannelIdentification() {
		return channel.getChannelIdentification();
	}

	/**
	 * Each of these app-info getters returns 0 or an empty string until startInit has filled
	 * appInfo.
	 */
	public String getLoginSchemeVersion() {
		return (appInfo == null) ? "" : appInfo.getLoginSchemeVersion();
	}

	public int getAppId() {
		return (appInfo == null) ? 0 : appInfo.getAppId();
	}

	public String getAppKey() {
		return (appInfo == null) ? "" : appInfo.getAppKey();
	}

	public int getChannelId() {
		return (appInfo == null) ? 0 : appInfo.getChannelId();
	}

	public String getChannelName() {
		return (appInfo == null) ? "" : appInfo.getChannelName();
	}

	public String getChannelVersion() {
		return (appInfo == null) ? "" : appInfo.getChannelVersion();
	}

	public String getPaySchemeVersion() {
		return (appInfo == null) ? "" : appInfo.getPaySchemeVersion();
	}

	/**
	 * Validates on the calling thread, throwing InitException for a null activity or a null
	 * callback, then does the rest on the UI thread. A call within 2 seconds of the last accepted
	 * init is dropped without notice. Otherwise login state and the three statuses are reset
	 * before startInit runs, and the outcome arrives later through initCallback.
	 */
	public void init(final int appId, final String appKey,
			final IOneSDKAPICallback.IInitCallback initCallback, final IOneSDKAPICallback.ILoginCallback loginCallback,
			final IOneSDKAPICallback.ILogoutCallback logoutCallback) {

		// Refreshes the static activity, so later calls use the one that is current at init.
		gameActivity = OneSDKContext.getGameActivity();
		if (gameActivity == null) {
			throw new InitException("GameActivity is null");
		}
		if (initCallback == null || loginCallback == null || logoutCallback == null) {
			throw new InitException("IInitCallBack || ILoginCallBack || ILogoutCallBack is null");
		}

		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (checkInterval(Operation.INIT)) {
					initStatus = InitStatus.PROCESSING;
					channelInitStatus = InitStatus.PROCESSING;
					timeoutStatus = InitStatus.PROCESSING;

					loggedIn = false;
					account = null;
					roleInfo = null;

					int configAppId = SdkInfoReader.getAppId(gameActivity);
					String configAppKey = SdkInfoReader.getAppKey(gameActivity);

					// 配置文件中的 appId / appKey 有效时优先使用
					boolean useConfig = configAppId > 0 && !TextUtils.isEmpty(configAppKey);

					// Example: a config app id of 123 with a non-empty key replaces both
					// arguments, while a config id of 0 or an empty key uses the arguments. Id and
					// key are never mixed from the two sources.
					OneSDKCore2.this.appId = useConfig ? configAppId : appId;
					OneSDKCore2.this.appKey = useConfig ? configAppKey : appKey;

					channelId = channel.getChannelId();
					channelName = channel.getChannelName();
					channelVersion = channel.getChannelVersion();
					// Example: channel name demo, version 1.0 and app id 123 give
					// Android_demo_v1.0_123.config.
					configFileName = "Android_" + channelName + "_v" + channelVersion
							+ "_" + OneSDKCore2.this.appId + ".config";

					LogUtil.d(TAG, "channelId = " + channelId + "  channelName = " + channelName + "  channelVersion = " + channelVersion);
					LogUtil.d(TAG, "configFileName = " + configFileName);

					OneSDKCore2.this.initCallback = initCallback;
					OneSDKCore2.this.loginCallback = loginCallback;
					OneSDKCore2.this.logoutCallback = logoutCallback;

					// With debug logging on, a non-cancelable notice dialog is shown; init
					// continues without waiting for it.
					if (LogUtil.isDebug()) {
						new AlertDialog.Builder(gameActivity).setCancelable(false)
								.setMessage("\u8bf7\u6ce8\u610f\uff0c\u60a8\u7684\u5f53\u524d\u5ba2\u6237\u7aef\u5f00\u542f\u4e86OneSDK\u7684\u65e5\u5fd7\u5f00\u542f\u5f00\u5173\uff0c\u8bf7\u6e38\u620f\u7814\u53d1\u540c\u5b66\u5728\u4e0a\u7ebf\u524d\uff0c\u5173\u95ed\u76f8\u5173\u65e5\u5fd7\u5f00\u5173\u4ee3\u7801\uff0c\u4e0d\u7136\u5f71\u54cd\u7528\u6237\u4f7f\u7528\u3002")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
					startInit();
				}
			}
		});
	}

	/**
	 * Starts LoginTask on the UI thread with the caller's activity and listener; there is no init,
	 * login or throttle check.
	 */
	protected void login(final Activity activity, final BaseLoginParams loginParams, final IOneSDKChannelLogin loginListener) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new LoginTask(activity, loginParams, loginListener).start();
			}
		});
	}

	public void setLoginCallback(IOneSDKAPICallback.ILoginCallback loginListener) {
		this.loginCallback = loginListener;
	}

	public void setLogoutCallback(IOneSDKAPICallback.ILogoutCallback logoutListener) {
		this.logoutCallback = logoutListener;
	}

	/**
	 * Starts ChannelUserInfoTask on the calling thread, without a UI-thread post.
	 */
	public void showAccountCenter(OneSDKChannelUserInfo channelUserInfo) {
		new ChannelUserInfoTask(gameActivity, channelUserInfo).start();
	}

    /**
     * Each call is throttled, then needs init and a logged-in user before startPay runs.
     */
    public void pay(final OneSDKOrderParams orderParams, final IOneSDKAPICallback.IPayCallback payCallback) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is assigned before the checks, so even a throttled or rejected call
                // replaces the callback that pending results will reach.
                OneSDKCore2.this.payCallback = payCallback;
                if (checkInterval(Operation.PAY) && checkInitialized() && checkLogin()) {
                    startPay(orderParams);
                }
            }
        });
    }

	/**
	 * Converts the purchase info to order params and fills fixed defaults and role values. It then
	 * goes through pay, which posts again and runs the throttle and the checks a second time.
	 */
	public void purchase(final OneSDKPurchaseInfo purchaseInfo, final IOneSDKAPICallback.IPayCallback payCallback) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (checkInitialized() && checkLogin()) {
					OneSDKOrderParams orderParams = Purchase2PayParams.convert(purchaseInfo);
					if (orderParams != null) {
						orderParams.setExchangeRate(1);// 汇率
						orderParams.setBalance("0");// 当前余额
						// Without role info, VIP and level default to "0".
						orderParams.setVip(roleInfo == null ? "0" : roleInfo.getVip());// vip 等级
						orderParams.setLv(roleInfo == null ? "0" : roleInfo.getLevel());// 角色等级, 要传数字
						orderParams.setPartyName("");// 帮派
						orderParams.setCompany("");// 公司名字
						orderParams.setCurrencyName("");// 货币名, 例如"钻石"
						// 使用 ProductName 作为 ProductDesc
						orderParams.setProductDesc(orderParams.getProductName());
						orderParams.setAppName(AppVersionUtil.getAppName(gameActivity));
					}
					// A null conversion result skips the defaults and is passed to pay as it is.
					pay(orderParams, payCallback);
				}
			}

		});
	}

	/**
	 * A null userInfo is ignored and completeCallback is not called. Otherwise role info is
	 * updated, and created if needed, before the channel is told.
	 */
	public void submitCreateRole(final OneSDKUserInfo userInfo, final IOneSDKAPICallback.ICompleteCallback completeCallback) {
		if (userInfo != null) {
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getRoleInfo().updateRoleInfo(userInfo);
					LogUtil.d(TAG, "OneSDKUserInfo:" + GsonUtil2.toJson(userInfo));
					channel.submitCreateRoleUserinfo(userInfo, wrapCallback(completeCallback));
				}
			});
		}
	}

	/**
	 * Also used by logoutAsync when the channel's logout fails; the logout callback always runs on
	 * the UI thread.
	 */
	public void notifyLogoutFailed(final String msg) {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "onChannelLogoutFail msg :" + msg);
				logoutCallback.onLogoutFailed(msg);
			}
		});
	}

	/**
	 * 调用渠道支持的通用功能
	 * @param functionName 功能
	 * @param oneSDKParam 参数
	 * @param listener 回调
	 */
	public void callCommonFunction(final String functionName, final OneSDKParam oneSDKParam, final IOneSDKListener... listener) {
		// Unsupported functions are only logged, and the listeners are never called for them.
		if (channel.commonIsSupportFunction(functionName)) {
			LogUtil.d(TAG, "onesdkCommonCallFunction :" + functionName + ": true");
			channel.commonCallFunction(functionName, oneSDKParam, listener);
		} else {
			LogUtil.d(TAG, "onesdkCommonCallFunction :" + functionName + ": false");
		}
	}

	/**
	 * 设置是否输出日志。
	 * @param debug true for open.
	 */
	public void setDebug(boolean debug) {
		LogUtil.setDebug(debug);
	}

	/**
	 * Works like submitCreateRole but reports entering a server; a null userInfo is ignored.
	 */
	public void submitEnterServer(final OneSDKUserInfo userInfo, final IOneSDKAPICallback.ICompleteCallback completeCallback) {
		if (userInfo != null) {
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getRoleInfo().updateRoleInfo(userInfo);
					LogUtil.d(TAG, "OneSDKUserInfo:" + GsonUtil2.toJson(userInfo));
					channel.submitEnterServerUserinfo(userInfo, wrapCallback(completeCallback));
				}
			});
		}
	}

	public boolean isCommonFunctionSupported(String functionName) {
		return channel.commonIsSupportFunction(functionName);
	}

	/**
	 * Reads configReader, which setupConfig sets during startInit.
	 */
	public HashMap<String, Param> getInitConfig() {
		return configReader.getInitConfig();
	}

	/**
	 * Works like submitCreateRole but reports a level-up; a null userInfo is ignored.
	 */
	public void submitLevelUp(final OneSDKUserInfo userInfo, final IOneSDKAPICallback.ICompleteCallback completeCallback) {
		if (userInfo != null) {
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getRoleInfo().updateRoleInfo(userInfo);
					LogUtil.d(TAG, "OneSDKUserInfo:" + GsonUtil2.toJson(userInfo));
					channel.submitLevelUpUserinfo(userInfo, wrapCallback(completeCallback));
				}
			});
		}
	}

	public HashMap<String, Param> getLoginConfig() {
		return configReader.getLoginConfig();
	}

	/**
	 * Clears role info instead of updating it, so the next submit starts from a new OneSDKRoleInfo
	 * through getRoleInfo.
	 */
	public void submitExitServer(final OneSDKUserInfo userInfo, final IOneSDKAPICallback.ICompleteCallback completeCallback) {
		if (userInfo != null) {
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					roleInfo = null;
					LogUtil.d(TAG, "OneSDKUserInfo:" + GsonUtil2.toJson(userInfo));
					channel.submitExitServerUserinfo(userInfo, wrapCallback(completeCallback));
				}
			});
		}
	}

	public HashMap<String, Param> getPayConfig() {
		return configReader.getPayConfig();
	}

	/**
	 * Throttled and needs init, but it does not check for an existing login. The channel drives
	 * the outcome through the listener, and each result except onCommonChannelLoginSucceed is
	 * posted to the UI thread before loginCallback runs.
	 */
	public void loginAsync() {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (checkInterval(Operation.LOGIN) && checkInitialized()) {

					InnerAnalyticsAPI.getInstance().logLoginBeginSDK();
					SdkAnalytics.onLoginStart();
					channel.onLoginImpl(new IChannelLogin() {

						@Override
						public void onCommonChannelLoginCancelled() {
							gameActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.d(TAG, "onCommonChannelLoginCancelled");

									SdkAnalytics.onLoginCancel();
									loginCallback.onLoginCancelled();
								}
							});

						}

						@Override
						public void onCommonChannelLoginFail(final int errorCode, final String msg) {
							gameActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.d(TAG, "onCommonChannelLoginFail errorCode :" + errorCode + "\tmsg :" + msg);
									// Only this channel-failure path shows a toast;
									// onOneSDKLoginFail reports its failure without one.
									ToastUtil.makeToastChannelSDK(gameActivity, getChannelDisplayName(), OneSDKLocalConfig.getInstance().CORE_LOGIN);

									SdkAnalytics.onLoginFail(errorCode, msg);

									loginCallback.onLoginFailed("CommonChannelLoginFail：msg = " + msg + "\terrorCode = " + errorCode);
								}
							});

						}

						@Override
						public void onCommonChannelLoginSucceed() {
							// This only logs; loggedIn stays false until onOneSDKLoginSucceed.
							LogUtil.d(TAG, "onCommonChannelLoginSucceed");
						}

						@Override
						public void onOneSDKLoginFail(final int errorCode, final String msg) {
							gameActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.d(TAG, "onOneSDKLoginFail errorCode :" + errorCode + "\tmsg :" + msg);

									SdkAnalytics.onLoginFail(errorCode, msg);

									loginCallback
									.onLoginFailed("OneSDKChannelLoginFail：msg = " + msg + "\terrorCode = " + errorCode);
								}
							});

						}

						@Override
						public void onOneSDKLoginSucceed() {
							gameActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.d(TAG, "onOneSDKLoginSucceed");

									InnerAnalyticsAPI.getInstance().logLoginSuccessSDK();

									// 清理上一次登录的角色信息。
									roleInfo = null;
									// Set before the callback, so a checkLogin made from inside
									// onLoginSucceed passes.
									loggedIn = true;

									SdkAnalytics.onLoginSuccess();

									// getAccount creates an empty account if none is set, so this
									// never dereferences null.
									loginCallback.onLoginSucceed(getAccount().getUserId(),
											getAccount().getToken());
									showFloatView();
								}
							});

						}

					});
				}
			}
		});
	}

	/**
	 * Throttled, and needs init and a logged-in user; the channel's result leads to
	 * notifyLogoutFailed or finishLogout.
	 */
	public void logoutAsync() {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (checkInterval(Operation.LOGOUT) && checkInitialized() && checkLogin()) {
					channel.onLogoutImpl(new IChannelLogout() {
						@Override
						public void onChannelLogoutFail(String msg) {
							notifyLogoutFailed(msg);
						}

						@Override
						public void onChannelLogoutSucceed() {
							finishLogout();
						}

					});
				}
			}
		});
	}

	/**
	 * Checks init and login on the calling thread. It then clears login state, account and role
	 * info on the UI thread, calls logoutCallback and hides the float view.
	 */
	public void finishLogout() {
        if (checkInitialized() && checkLogin()) {
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InnerAnalyticsAPI.getInstance().logLogoutSDK();

					loggedIn = false;
					account = null;
					roleInfo = null;

					logoutCallback.onLogoutSucceed();

					dismissFloatView();
				}
			});
		}
	}

	public void destroyFloatView() {
		channel.destroyFloatViewImpl();
	}

	/**
	 * Uses the same test as checkInitialized but shows no toast, and it also ignores
	 * timeoutStatus.
	 */
	public boolean isInitSucceed() {
		boolean result = initStatus == InitStatus.SUCCESS && channelInitStatus == InitStatus.SUCCESS;
		if (!result) {
			LogUtil.d(TAG, "checkInit false");
		}
		return result;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * @return 是否开启了日志输出
	 */
	public boolean isDebug() {
		return LogUtil.isDebug();
	}

	/**
	 * This and the other account getters go through getAccount, so before login they read a new,
	 * empty OneSDKAccount instead of failing.
	 */
	public String getUserId() {
		return getAccount().getUserId();
	}

	public String getToken() {
		return getAccount().getToken();
	}

	/**
	 * 当前渠道SDK 渠道ID
	 * @return 渠道ID
	 */
	public int getSdkChannelId() {
		return channel.getChannelId();
	}

	/**
	 * 获取母包渠道 ID
	 * @return 母包ID
	 */
	public int getMainChannelId() {
		return channel.getMainChannelId();
	}

	public int getVersionCode() {
		return DeviceInfo2.getVersionCode(gameActivity);
	}

	/**
	 * Reads the channel directly, so it works before init; getChannelName reads appInfo instead.
	 */
	public String getChannelDisplayName() {
		return channel.getChannelName();
	}

	/**
	 * 平台类型
	 * @return Android 平台值 2
	 */
	public int getPlatformType() {
		return 2;
	}

	/**
	 * Example: name demo and id 12 give demo_12; before init the result is _0.
	 */
	public String getChannelKey() {
		return getChannelName() + "_" + getChannelId();
	}

	/**
	 * 将渠道的ID与VersionCode组合起来，拼接成一个字符串返回。
	 * @return 渠道的ID与VersionCode组合
	 */
	public String getChannelDeviceKey() {
		// Example: channel id 12 and version code 305 give 12_305.
		return getChannelId() + "_" + DeviceInfo2.getVersionCode(gameActivity);
	}

	public String getIp() {
		return getAccount().getIP();
	}

	/**
	 * 是否是新用户
	 * @return <code>true</code> 如果是 注册之后第一次登陆
	 */
	public boolean isNewUser() {
		return getAccount().isNewUser();
	}

	/**
	 * 上次登录时间
	 */
	public long getPrevLoginTime2() {
		return getAccount().getPrevLoginTime();
	}

	/**
	 * Creates an empty account when none is set, so callers get an account even before login. Init
	 * and logout clear the field, so the next call starts a new one.
	 */
	public OneSDKAccount getAccount() {
		if (account == null) {
			synchronized (OneSDKCore2.class) {
					account = new OneSDKAccount();
			}
		}
		return account;
	}

	/**
	 * Creates role info the same lazy way; login success, init, logout and submitExitServer clear
	 * it.
	 */
	public OneSDKRoleInfo getRoleInfo() {
		if (roleInfo == null) {
			synchronized (OneSDKCore2.class) {
					roleInfo = new OneSDKRoleInfo();
			}
		}
		return roleInfo;
	}

	/**
	 * Keys for operationTimes; each kind is throttled separately by checkInterval.
	 */
	enum Operation {
		INIT,
		LOGIN,
		PAY,
		LOGOUT
	}

	/**
	 * A step stays PROCESSING until it ends; notifyInitResult combines the three status fields.
	 */
	enum InitStatus {
		PROCESSING,
		SUCCESS,
		FAIL
	}
}
