/*
 * Keeps a list of timed messages and, once a minute on a background thread, posts a status-bar
 * notification for each message whose time has passed. Bound clients fill the list through stub.
 * invokeAddMessage parses and queues a message, invokeStartNotificationService sets the thread's
 * isRunning flag, and invokeStopNotificationService clears that flag and empties the list. Binding
 * itself also pauses the thread and empties the list, so a client adds its messages after
 * connecting. The list is guarded by the service's own monitor, which addNotificationMessage,
 * deleteNotificationMessage, onBind and getServerMessage all lock.
 */
package com.privoza.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import com.privoza.jni.GameActivity;
import com.fenvovio.xianmojue.ol.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @Description:通知服务
 */
public class NotificationService extends Service {
	////////////////////////////////////////////////Variable/////////////////////////////////////////////////
	/**
	 * 消息列表
	 */
	private ArrayList<NotificationMessage> notificationMessageList = new ArrayList<NotificationMessage>();
	
	/**
	 * 消息Thread
	 */
	private MessageThread messageThread;
	/**
	 * 服务接口
	 */
	private INotificationService iNotificationService;

	/**
	 * Intent
	 */
	private Intent messageIntent;
	/**
	 * PendingIntent
	 */
	private PendingIntent messagePendingIntent;
	/**
	 * 消息编号
	 */
	private int messageNotificationID = 1000;
	
	/**
	 * Notification
	 */
	private Notification messageNotification;
	/**
	 * NotificationManager
	 */
	private NotificationManager messageNotificationManager;
	/**
	 * SimpleDateFormat
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 系统广播接收器
	 */
	private MyReceiver receiver;

	////////////////////////////////////////////////Method/////////////////////////////////////////////////
	/**
	 * 增加消息
	 * @param date
	 * @param text
	 * @param hours
	 * @param isCircle
	 */
	private void addNotificationMessage(String date,String text, int hours, boolean isCircle) {
		// date must match "yyyy-MM-dd HH:mm:ss": four-digit year, then month, day and 24-hour time
		// to the second. A message whose date does not parse is dropped.
		Log.v("lz","add message");
		//日期格式转换
		Date dtDate = null;
		try {
			// A SimpleDateFormat built without a time zone parses the text in the device's default
			// time zone.
			dtDate = dateFormat.parse(date);
			Log.v("lv",dtDate.toString());
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		
		//创建消息并保存到消息列表
		NotificationMessage msg = new NotificationMessage();
		msg.date = dtDate;
		msg.text = text;
		msg.hours = hours;
		msg.isCircle = isCircle;
		// The lock is the same monitor that getServerMessage takes, so adds from Binder threads
		// never interleave with the scan on the message thread.
		synchronized (this) {
			Log.v("lv","Add successful");
			notificationMessageList.add(msg);
		}
	}

	/**
	 * 删除消息, -1 清空全部
	 * @param i
	 */
	private void deleteNotificationMessage(int i) {
		// Passing -1 clears the whole list; any other value removes the single entry at that
		// index.
		if (i <= notificationMessageList.size()) {
			synchronized (this) {
				if (i == -1) {
					notificationMessageList.clear();
				} else {
					notificationMessageList.remove(i);
				}
			}
		}
	}
	
	/**
	 * 绑定启动服务
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("lv","service bind");
		//挂起消息监听
		messageThread.isRunning = false;
		//清空消息列表
		synchronized (this) {
			// The list is cleared under the lock because the message thread may be scanning it at
			// the same moment.
			notificationMessageList.clear();
		}
		//返回服务接口
		return stub;
	}
	
	/**
	 * 实现服务接口
	 */
	INotificationService.Stub stub = new INotificationService.Stub() {
		@Override
		public void invokeAddMessage(String date, String text, int hours, boolean isCircle) throws RemoteException {
			// Binder calls arrive on Binder threads, and this one hands its arguments straight to
			// the locked add.
			NotificationService.this.addNotificationMessage(date, text, hours, isCircle);
		}

		@Override
		public void invokeStartNotificationService() throws RemoteException {
			//设置监听运行标识为true
			messageThread.isRunning = true;
		}
		
		@Override
		public void invokeStopNotificationService() throws RemoteException {
			//设置监听运行标识为false
			messageThread.isRunning = false;
			//删除所有消息
			NotificationService.this.deleteNotificationMessage(-1);
		}
		
	};

	/**
	 * Create
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("lv","service create");
		// 准备接受消息

		messageThread = new MessageThread();
		// With isRunning set, the new thread checks the list right away instead of first sleeping
		// 30 seconds.
		messageThread.isRunning = true;
		messageThread.start();
		
		//注册系统广播
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		//注册屏幕关闭广播感应
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        //注册屏幕打开广播感应
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered at run time, so the
        // receiver is registered here and unregistered in onDestroy.
        this.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Destroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("lv","service destroy");
		unregisterReceiver(receiver);
		// Setting isExit ends the run loop, and the interrupt wakes the thread from either sleep
		// so that it sees the flag.
		messageThread.isExit = true;
		messageThread.interrupt();
		//重新启动服务
		Intent intent = new Intent();
		intent.setClass(this, NotificationService.class);
		// Starts the service again, and the new instance's onCreate builds a fresh thread, an
		// empty list and a new receiver.
		startService(intent);
	}

	/**
	 * 服务运行时回调方法
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// MessageThread reads the notification, manager and pending intent fields when it posts,
		// so they are set up on each start command.
		Log.v("lv",  "start command");
		
		//创建消息
		messageNotification = new Notification();
		//消息缩略图
		messageNotification.icon = R.drawable.ic_launcher;   
		//消息文本
		messageNotification.tickerText = "新消息";
		//设置消息默认声音
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		//设置消息发送时间
		messageNotification.when = System.currentTimeMillis();
	    // 获取系统通知服务对象
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);	
	    //与窗口GameActivity绑定
	    messageIntent = new Intent(NotificationService.this, GameActivity.class);
	    //点击通知时打开GameActivity
	    messagePendingIntent = PendingIntent.getActivity(NotificationService.this, 0,
	            messageIntent, 0);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 解绑服务
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.v("lv",  "service unbind");
		return super.onUnbind(intent);
	}

	/**
	 * 消息后台监听线程
	 */
	class MessageThread extends Thread {
		/**
		 * 运行标识(休眠标识)
		 */
		public boolean isRunning = true;
		/**
		 * 线程是否结束
		 */
		public boolean isExit = false;
		
		/**
		 * 获取已到期的消息
		 * @return
		 */
		public ArrayList<NotificationMessage> getServerMessage() {
			Log.v("lz","get message");
			// Collects the due messages so that they can be posted after the lock is released.
			ArrayList<NotificationMessage> tempList = new ArrayList<NotificationMessage>();
			
			synchronized (NotificationService.this) {
				Log.v("lz",String.format("message count: %d", notificationMessageList.size()));
				for (int i = 0; i < notificationMessageList.size(); i++) {
					NotificationMessage notificationMessage = notificationMessageList.get(i);
					Date date = new Date();
					// A message is due only once the current time is strictly after its date.
					if (date.after(notificationMessage.date)) {
						tempList.add(notificationMessage);
						if (notificationMessage.isCircle == true) {
							// A repeating message stays in the list and moves forward by hours.
							// For example, a date of 08:00 with hours 24 that fires at 08:00:30
							// moves to 08:00 the next day, because Date carries the overflowing
							// hour into the day.
							notificationMessage.date.setHours(notificationMessage.date.getHours() + notificationMessage.hours);
						}else{
							// After a removal the next element shifts into index i, so i-- makes
							// the loop look at it. For example, with [A, B] and A removed at i 0,
							// i goes to -1 and then back to 0, which now holds B.
							notificationMessageList.remove(i);
							i --;
						}
					}else{
						continue;
					}
				}
			}
			
			return tempList;
		}

		/**
		 * 服务执行
		 */
		public void run() {
			// The loop ends only when onDestroy sets isExit.
			while (!isExit) {
				try {								
					//如果挂起，则休眠
					if(isRunning == false){
						try {
							// While paused, the thread checks its flags every 30 seconds and does
							// not touch the list.
							Thread.sleep(30000); 
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					
					//遍历消息集合，输出消息时间
					Time time = new Time();
					time.setToNow();
					int nowHour = time.hour;
					int nowMinute = time.minute;
					Log.v("lz   ",nowHour+"<>"+nowMinute);
					// The loop runs over the returned copy, so posting does not hold the list
					// lock.
					for (NotificationMessage notifyMessage : getServerMessage()) {
						Log.v("lz notify  ",notifyMessage.date.getHours() +"<>" + notifyMessage.date.getMinutes());
						//输出已到期的消息
						Log.v("lz begin","begin");
						//重置消息发送时间
						messageNotification.when = System.currentTimeMillis();
						// The title is the app name and the body is the message text, and tapping
						// the notification fires messagePendingIntent, which opens GameActivity.
						// Each message then gets its own ID through the increment.
						messageNotification.setLatestEventInfo(
								NotificationService.this,
								NotificationService.this.getApplication()
								.getString(R.string.app_name),
								notifyMessage.text, 
								messagePendingIntent);
						// 通过通知管理器来发起通知
						messageNotificationManager.notify(messageNotificationID, messageNotification);
						//消息编号递增
						messageNotificationID ++;
					}
					//休眠监听 60秒
					Thread.sleep(60000);
				} catch (Exception e) {
					// Any exception, including an interrupt during the 60-second sleep, is
					// printed, and the loop goes on to check isExit again.
					e.printStackTrace();
				}
			}
			super.run();
		}
	}
	
	/**
	 * Stores the interface once a bind made with this connection completes.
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
}
