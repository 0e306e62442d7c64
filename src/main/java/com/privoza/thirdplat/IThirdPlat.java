/*
 * Defines the game's hooks into a third-party platform as a base class in which every method is
 * empty or returns a fixed default of false, 0 or null. The methods cover Activity lifecycle
 * callbacks, SDK setup, login and logout, payment, community pages and exit. A subclass can
 * override them; code that calls the base class itself gets no effect.
 */
package com.privoza.thirdplat;

import android.content.Intent;
import android.content.res.Configuration;

/** com.privoza.thirdplat.IThirdPlat
 * 
 * 游戏和第三方平台对接的接口
 *
 */
public class IThirdPlat {
	public void setVip(int vip_level){}
	/**
	 * Always false here, so a caller that checks it before exiting never gets a request to exit
	 * from the base class.
	 */
	public boolean getIsNeedExit(){ return false; }
	public IThirdPlat(){}
	public void onStart(){}
	public void onRestart(){}
	public void onResume(){}
	public void onPause(){}
	public void onStop(){}
	public void onDestroy(){}
	public void onConfigurationChanged(Configuration newConfig){}
	public void onActivityResult(int requestCode, int resultCode, Intent data){}
	public void onNewIntent(Intent intent){}
	public void initSDK(){}
	public void setMarkLogout(){} //手动注销
	public int getMarkLogout(){ return 0; } //是否注销了
	public void doLogin(){} //触发登录操作
	/**
	 * The base class reports uid 0 and a null token, and setTokenAndUid stores nothing, so these
	 * values stay the same after a call to it.
	 */
	public int getUid(){ return 0; } //获取当前用户ID
	public String getToken(){ return null; } //获取当前登录的token
	public void setTokenAndUid(String token, String uid){}	//设置token和用户ID
	public void getUserInfo(String username, int userLevel, int serverid, String serverName, String reg_time)
	{
		
	} //获取用户登录信息
	public void Logout(){}
	public void clearAuthCode(){}
	public void goPay(String url){}
	/**
	 * This overload takes an amount, a server id and a type, where the other takes a URL; both do
	 * nothing in the base class.
	 */
	public void goPay(int money, int serverid, int type){}
	
	public void goShequ(String url, String token){}  //进入社区
	public void goBBS(String url, String token){}
	public void goUserTick(String url, String token){}
	public void exit(){}
}
