/*
 * Stand-in for the channel SDK's public API, which fronts sign-in and billing services that this
 * project does not have. Only the members that the app calls are here.
 */
package com.belsanex.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onFailed(String msg);
	void onOderNo(String orderId);
	void onSuccess(String result);
}
