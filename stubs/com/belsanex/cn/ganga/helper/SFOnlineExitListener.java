/*
 * Stand-in for the channel SDK's public API, which fronts sign-in and billing services that this
 * project does not have. Only the members that the app calls are here.
 */
package com.belsanex.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onNoExiterProvide();
	void onSDKExit(boolean isConfirmExit);
}
