/*
 * Takes Alipay payments through the app SDK or a QR code. The ten-argument pay first creates an
 * order through createMatrixOrder, then picks a path by channel. App pay goes through the
 * MPayBridgeImpl bridge when it accepts the order, and otherwise through the SDK's PayTask on a
 * worker thread. QR pay either draws a bitmap and shows it in a dialog (no listener), or hands the
 * order text to the caller with code 4 and starts status polling. Callback codes are 1 success, 2
 * pending, 3 cancelled, 0 failure. The four-argument pay relies on currentOrder, which only
 * handleQrPay sets.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obbedex.services.core.MPayBridgeImpl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里支付处理方法
 */
public class AliPayHandler extends AbstractMatrixPay {

	/**
	 * Last QR order accepted by handleQrPay; the four-argument pay replays it and returns early
	 * while it is null.
	 */
	private PayOrder currentOrder;
	/**
	 * Makes init report success at most once per instance.
	 */
	private boolean initialized = false;

	/**
	 * Runs on the UI thread, so context must be an Activity or the cast throws. A status outside
	 * 9000, 8000 and 6001, including a missing one, reports 0, and the callback always gets the
	 * parsed result's toString.
	 */
	private void notifyPayResult(final Context context, final PayCallback callback, final Map<String, String> resultMap) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlipayResult alipayResult = new AlipayResult(resultMap);
				alipayResult.parse();
				String resultStatus = alipayResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {

					// 支付成功
					notifyPayResult(context, 1, alipayResult
							.toString(), "", callback);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 支付结果确认中
					notifyPayResult(context, 2, alipayResult
							.toString(), "", callback);
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// 用户取消
					notifyPayResult(context, 3, alipayResult
							.toString(), "", callback);
				} else {
					// 支付失败
					notifyPayResult(context, 0, alipayResult
							.toString(), "", callback);
				}
			}
		});

	}

	private void payWithAlipaySdk(final Context context, final PayOrder order, final PayCallback callback) {
		// A true return from execute means the bridge took the order and the SDK is skipped; false
		// or any throw falls through to the SDK path.
		if (MPayBridgeImpl.isSupport())
		{
			try
			{
				JSONObject params = new JSONObject();
				params.put("m", "payAli");
				params.put("order", order.orderInfo);
				if (MPayBridgeImpl.execute(
						params.toString(),
						new BridgeCallback(this, context, callback))) return;
			}catch (Throwable e)
			{
				Logger.logError(e);
			}
		}
		// payV2 blocks until the user finishes, so it runs off the UI thread; notifyPayResult then
		// hops back to it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask((Activity) context);
				PayLog.info("orderResEntity.orderInfo:" + order.orderInfo);
				Map<String, String> result = alipay.payV2(order.orderInfo, true);
				PayLog.info("alipay.pay:" + result.toString());
				notifyPayResult(context, callback, result);
			}
		}).start();
	}

	/**
	 * Empty order text fails at once with code 0. Otherwise the bitmap is built on a worker
	 * thread, and any exception there also reports 0.
	 */
	private void generateQrBitmap(final Context context, final PayOrder order, final PayCallback callback) {
		final String qrUrl = order.orderInfo;
		if (TextUtils.isEmpty(qrUrl)) {
			PayLog.error("生成二维码失败");
			notifyPayResult(context, 0, "生成二维码失败", "", callback);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// Defaults to 200x200, also used for a missing width or height key.
						int width = 200;
						int height = 200;
						// Size can come from the extra JSON, e.g. {"width":300} gives 300x200.
						PayParams payParams = order.payParams;
						if (payParams != null) {
							String extJsonStr = payParams.getExtraJson();
							if (!TextUtils.isEmpty(extJsonStr)) {
								try {
									JSONObject extJson = new JSONObject(extJsonStr);
									width = extJson.optInt("width", 200);
									height = extJson.optInt("height", 200);
								} catch (JSONException e) {
									// 解析失败时使用默认尺寸
									height = 200;
								}
							}
						}
						Bitmap bitmap = QrCodeGenerator.generate(qrUrl, width, height);
						if (bitmap != null) {
							showQrDialog(context, bitmap, order, callback);
						} else {
							PayLog.error("获取数据，生成二维码图片失败");
							notifyPayResult(context, 0, "获取数据，生成二维码图片失败", "", callback);
						}
					} catch (Exception e) {
						PayLog.error("获取二维码图片失败：" + e.getMessage());
						notifyPayResult(context, 0, "获取二维码图片失败", "", callback);
					}
				}
			}).start();
		}
	}

	/**
	 * Listener path: a null order reports 0 through the shorter notify overload, and an empty
	 * order text reports 0 without recording the order.
	 */
	private void handleQrPay(Context context, PayOrder order, PayCallback callback, PayResultListener listener) {
		if (order == null) {
			notifyPayResult(context, 0, "未知错误", callback);
			return;
		}
		if (TextUtils.isEmpty(order.orderInfo)) {
			PayLog.error("生成二维码失败");
			notifyPayResult(context, 0, "生成二维码失败", "", callback);
		} else {
			currentOrder = order;
			String orderInfo = order.orderInfo;
			//替换 orderInfo 中的 picSize 参数
			if (orderInfo.contains("picSize=")) {
				// Takes the last "picSize=" plus one following character. For "a&picSize=3", start
				// is 2 and end is 11, so "picSize=3" becomes "picSize=" plus the order's pic size.
				// replace changes every occurrence of that text. Skipped when no character
				// follows or the order has no pay params.
				int picSizeStart = orderInfo.lastIndexOf("picSize=");
				int picSizeEnd = picSizeStart + 8 + 1;
				if (picSizeEnd <= orderInfo.length() && order.payParams != null) {
					String picSize = orderInfo.substring(picSizeStart, picSizeEnd);
					String picSizeFinal = "picSize=" + order.payParams.getPicSize();
					orderInfo = orderInfo.replace(picSize, picSizeFinal);
					PayLog.info("orderInfo:" + orderInfo);
				}
			}

			// The caller gets the possibly rewritten order text with code 4 before polling starts,
			// so it can draw the code itself.
			notifyPayResult(context, 4, "获取二维码信息成功", orderInfo, callback);
			startStatusQuery(context, order, callback, listener);
		}
	}

	@Override
	public void pay(Context context, PayChannel channel, PayCallback callback, PayResultListener listener) {
		// Only the QR channel does anything; other channels fall to default.
		if (channel == null || currentOrder == null) return;
		switch (channel) {
			case ALISUPERQRPAY: {
				if (listener == null) {
					//不存在回调的情况，使用自带的二维码展示对话框
					PayLog.info("aliQrPay...");
					generateQrBitmap(context, currentOrder, callback);
					break;
				}
				PayLog.info("aliQrPayByCall...");
				handleQrPay(context, currentOrder, callback, listener);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void pay(final Context context, final PayChannel channel, String tradeId, double amount, String subject,
	                         String body, String extra, PayParams payParams, final PayCallback callback, final PayResultListener listener) {

		// The channel switch runs only once onOrderCreated delivers an order.
		createMatrixOrder(context, channel, tradeId, amount, subject, body, extra, payParams, callback, new OrderCallback() {
			@Override
			public void onOrderCreated(PayOrder order) {
				switch (channel) {
					case ALIAPPPAY:
						payWithAlipaySdk(context, order, callback);
						break;
					case ALISUPERQRPAY: {
						if (listener == null) {
							//不存在回调的情况，使用自带的二维码展示对话框
							PayLog.info("aliQrPay...");
							generateQrBitmap(context, order, callback);
							break;
						}
						PayLog.info("aliQrPayByCall...");
						handleQrPay(context, order, callback, listener);
						break;
					}
					default:
						break;
				}
			}
		});

	}

	@Override
	public void init(Context context, InitCallback callback) {
		// Later calls do nothing, so the callback is not invoked again.
		if (!initialized) {
			PayLog.info("alipay init callback, code:1");
			notifyInitResult(context, 1, "", null, callback);
			initialized = true;
		}
	}
}
