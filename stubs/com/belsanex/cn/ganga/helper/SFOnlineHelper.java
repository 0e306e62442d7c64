/*
 * Stand-in for the channel SDK's public API, which fronts sign-in and billing services that this
 * project does not have. Only the members that the app calls are here.
 */
package com.belsanex.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.belsanex.cn.ganga.base.DoAfter;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.base.SFOrder;
import com.belsanex.cn.ganga.core.OrderCreator;

import java.util.UUID;

/**
 * Signs in a local user, answers init and exit, logs role data, and creates a real channel order
 * through OrderCreator; as a billing stand-in it never takes a payment, so every pay ends unpaid.
 */
public class SFOnlineHelper {
	private static final String TAG = "SFOnlineHelper";
	static final String CHANNEL_ID = "standin";
	static final String PRODUCT_CODE = "standin-product";
	static final String UNPAID = "未支付：计费服务不可用";
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static SFOnlineLoginListener loginListener;

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		listener.onResponse("success", "");
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	/** Answers the listener set by setLoginListener, after the caller's code has run. */
	public static void login(Activity activity, final Object params) {
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		final SFOnlineUser user = new SFOnlineUser(deviceId == null ? "device" : deviceId,
				UUID.randomUUID().toString(), CHANNEL_ID, PRODUCT_CODE);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loginListener.onLoginSuccess(user, params);
			}
		});
	}

	public static void logout(Activity activity, final Object params) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loginListener.onLogout(params);
			}
		});
	}

	/** The stand-in has no exit dialog of its own. */
	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
		Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public static void setData(Context context, String key, String value) {
		Log.i(TAG, "setData " + key + " " + value);
	}

	/** Creates the channel order on the main thread, since OrderCreator shows a dialog. */
	public static void pay(final Activity activity, int priceInFen, final String itemName, int count, String callBackInfo,
			String callBackUrl, final SFOnlinePayResultListener listener) {
		final PayInfo payInfo = new PayInfo();
		payInfo.price = priceInFen;
		payInfo.itemName = itemName;
		payInfo.count = count;
		payInfo.callBackInfo = callBackInfo;
		payInfo.callBackUrl = callBackUrl;
		payInfo.payCallback = listener;
		Log.i(TAG, "pay " + priceInFen + " " + itemName + " x" + count + " " + callBackInfo + " " + callBackUrl);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				new OrderCreator().startPay(activity, new DoAfter() {
					@Override
					public void afterFailed(String err, Exception e) {
						Log.i(TAG, "order failed: " + err);
						listener.onFailed(err);
					}

					@Override
					public void afterSuccess(SFOrder order) {
						Log.i(TAG, "order " + order.orderId + ": " + UNPAID);
						listener.onFailed(UNPAID);
					}
				}, payInfo, PRODUCT_CODE, itemName, null);
			}
		});
	}
}
