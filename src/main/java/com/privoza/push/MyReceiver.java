/*
 * Reacts to screen-off and screen-on broadcasts by starting NotificationService and then binding
 * to it, and keeps the interface it gets from the binding in a field. Any other action, including
 * a package restart, is only printed.
 */
package com.privoza.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * @Description: 系统广播类,接受android系统广播,判断当前手机状态
 * 并启动和绑定通知服务
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * 服务Interface
	 */
	private INotificationService iNotificationService;
	
	/**
	 * When a bind made by onReceive completes, this stores the interface. A disconnect leaves the
	 * last stored reference in place.
	 */
	ServiceConnection serviceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			//连接服务
			iNotificationService = INotificationService.Stub.asInterface(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	/**
	 * 广播回调方法
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action may be null. Each comparison calls equals on the constant, so a null action
		// reaches the final else and is printed.
		String action = intent.getAction();
		// 屏幕关闭
		if(Intent.ACTION_SCREEN_OFF.equals(action)){
			System.out.println("屏幕关闭");
			//开启服务
			Intent serviceIntent = new Intent(context,NotificationService.class);
			// Starting the service before binding means it keeps running on its own once the
			// binding is dropped.
			context.startService(serviceIntent);
			//绑定服务Intent
			Intent bindIntent = new Intent(context,NotificationService.class);
			//绑定服务
			context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		//屏幕打开
		else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			System.out.println("屏幕打开");
			//开启服务
			Intent serviceIntent = new Intent(context,NotificationService.class);
			// Screen-on goes through the same start-then-bind steps as screen-off.
			context.startService(serviceIntent);
			//绑定服务Intent
			Intent bindIntent = new Intent(context,NotificationService.class);
			//绑定服务
			context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} 
		// 程序被重启
		else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
			System.out.println(action);
		}
		// 其他action
		else {
			System.out.println(action);
		}
	}

}
