/*
 * Stand-in for the channel SDK's public API, which fronts sign-in and billing services that this
 * project does not have. Only the members that the app calls are here.
 */
package com.belsanex.cn.ganga.helper;

public interface SFOnlineLoginListener {
	void onLoginFailed(String reason, Object params);
	void onLoginSuccess(SFOnlineUser user, Object params);
	void onLogout(Object params);
}
