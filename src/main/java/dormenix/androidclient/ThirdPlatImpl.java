/*
 * Connects the game's IThirdPlat interface to the SFOnlineHelper SDK. Construction initializes the
 * SDK, and lifecycle, login, logout and exit calls are posted to the activity's UI thread. A
 * successful login builds a composite token and notifies native code. getUserInfo then reports
 * role data, and goPay posts an order to the game server and passes that server reply to the SDK
 * pay call. The is_in flag links login state and role reporting: a logout clears it, so the next
 * getUserInfo sends "enterServer" again.
 */
package dormenix.androidclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.privoza.jni.GameActivity;
import com.privoza.thirdplat.IThirdPlat;
import com.belsanex.cn.ganga.helper.SFOnlineExitListener;
import com.belsanex.cn.ganga.helper.SFOnlineHelper;
import com.belsanex.cn.ganga.helper.SFOnlineInitListener;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ThirdPlatImpl extends IThirdPlat 
{
	private GameActivity instance;
	private Context context;
	
	private boolean  isAppForeground	= true;
	private String   token 				= "";
	/**
	 * Never assigned in this class, so getUid returns 0 unless a superclass changes it.
	 */
	private int	     uid				= 0;
	
	private String   userid = "";
	private String   serverName = "";
	private String   order_id = "";
	private String   s_uname = "";
	private boolean  is_paying = false;
	private StringBuilder sBuilder;
	
	boolean is_in = false;
	
	public ThirdPlatImpl(GameActivity instance)
	{
		this.instance = instance;
		this.context  = instance;
		
		// SDK setup is posted to the UI thread, so it runs after the constructor returns.
		this.initSDK();
	}
	
	static private native void  nativeOnLogin();
	static private native void  nativeOnLogout();
	
	public static Date stringToDate(String dateStr,String formatStr) throws ParseException{    
	        DateFormat sdf = new SimpleDateFormat(formatStr);    
	        return sdf.parse(dateStr);
	}
    
    //退出
    public void Logout() 
    {
    	this.instance.runOnUiThread(new Runnable()
		{
    		public void run() 
    		{
    			SFOnlineHelper.logout(instance, "LoginOut");
    		}
    	});
    	// The SDK logout is only queued on the UI thread, so the superclass logic can run before
    	// it.
    	super.Logout();
    }

	public void clearAuthCode()
	{
	}

	@Override
	public void doLogin() 
	{
		this.instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// The listener is registered in the same runnable right after login is requested.
				SFOnlineHelper.login(instance, "Login");
				SFOnlineHelper.setLoginListener(instance, new SFOnlineLoginListener(){

					@Override
					public void onLoginFailed(String reason, Object params) {
						
					}

					@Override
					public void onLoginSuccess(SFOnlineUser user, Object params) 
					{
						if(user != null)
						{
							Log.i("quick login", "登录成功");

				    		userid = user.getChannelUserId();
				    		token = user.getToken();
				    		String channelId = user.getChannelId();
				    		String productCode = user.getProductCode();

				    		// Joins the SDK fields into one string. For example, token "abc", user
				    		// "42", channel "7" and product "p" give "yijie_android$#$abc;42;7;p".
				    		token = "yijie_android$#$" + token + ";" + userid + ";" + channelId + ";" + productCode;
				    		nativeOnLogin();
						}
						
						
						
					}

					@Override
					public void onLogout(Object params) 
					{
						token = "";
						is_in = false;
						nativeOnLogout();
					}});
		}});
	}

	@Override
	public void exit() 
	{
		this.instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				SFOnlineHelper.exit(instance, new SFOnlineExitListener(){

					@Override
					public void onNoExiterProvide() 
					{
						// The process is ended directly, both when the SDK offers no exit dialog
						// and when the user confirms.
						System.exit(0);
					}

					@Override
					public void onSDKExit(boolean isconfirmExit) {
						if (isconfirmExit) {
							System.exit(0);
						} 
					}
		            
		        });
					
			}
		});
		
	}

	@Override
	public boolean getIsNeedExit() 
	{
		return super.getIsNeedExit();
	}

	@Override
	public int getMarkLogout() {
		return 0;
	}

	@Override
	public String getToken() 
	{
		return this.token;
	}

	@Override
	public int getUid() 
	{
		return this.uid;
	}

	@Override
	public void getUserInfo(String username, int userLevel, int serverid,String serverName,String reg_time) 
	{
		// Blank server names and user names keep the earlier stored values.
		if(!serverName.trim().equals("") && serverName.trim() !=null)
			this.serverName = serverName;
		if(!username.trim().equals(""))
			this.s_uname = username;
		try{
	        // An empty registration time returns after the names are stored but before any SDK
	        // call.
	        if(reg_time.equals("")  || reg_time == null)
	        {
	        	return;
	        }
	        Date tempTime = null;
			try
			{
				// A parse failure leaves tempTime null, so the next line throws and the outer
				// catch ends the method without reporting.
				tempTime = stringToDate(reg_time,"yyyy-MM-dd HH:mm:ss");
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
	        // Converts milliseconds to epoch seconds. For example, 1500000000123 ms becomes
	        // 1500000000.
	        long reg_time_sec = tempTime.getTime()/1000;            
			SFOnlineHelper.setRoleData(this.instance, userid,  this.s_uname , ""+userLevel, ""+serverid, this.serverName);	
			JSONObject jsonParams = new JSONObject();	
	        int roleLevel = userLevel;
	        // The JSON level is raised to at least 1, while the level-0 test below still uses the
	        // raw userLevel.
	        if(roleLevel == 0)roleLevel = 1;
			jsonParams.put("roleId", "1");
			jsonParams.put("roleName", this.s_uname);
			jsonParams.put("roleLevel", roleLevel);
			jsonParams.put("zoneId", ""+serverid);
			jsonParams.put("zoneName", this.serverName);
			jsonParams.put("balance", "0");
			jsonParams.put("vip", "1");
			jsonParams.put("partyName", "无帮派");
			jsonParams.put("roleCTime", ""+reg_time_sec);
			jsonParams.put("roleLevelMTime", ""+System.currentTimeMillis());
			// Level 0 is reported as role creation; other levels are sent with an empty event key.
			if(userLevel == 0)
				SFOnlineHelper.setData(this.instance, "createrole", jsonParams.toString());
			else
				SFOnlineHelper.setData(this.instance, "", jsonParams.toString());
			// "enterServer" is sent once until a logout clears is_in.
			if(!is_in)
				SFOnlineHelper.setData(this.instance, "enterServer", jsonParams.toString());
			is_in = true;
			
	        
		}catch(Exception e)
		{
			System.out.println(e);
		}
	}

	@Override
	public void goBBS(final String url,String token) 
	{
		// The url and token arguments are ignored; a fixed forum address is opened.
		new Thread(new Runnable() 
        { 
            @Override 
            public void run() 
            { 
                // Looper.prepare gives this worker thread the message queue that the SDK pay call
                // in goPay also runs on.
                Looper.prepare(); 
                Intent inteBBS = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bbs.game.example/forum.php"));
        		instance.startActivity(inteBBS); 
                Looper.loop(); 
            }
        }).start(); 
	}

	@Override
	public void goPay(final int money,final int serverid,final int type) 
	{
		new Thread(new Runnable() 
        { 
            @Override 
            public void run() 
            { 
                Looper.prepare(); 
                // A call that finds is_paying set clears it and returns without paying, so the
                // next call goes ahead.
                if(is_paying)
                {
                	is_paying = false;
                	return ;
                }
                is_paying = true;
                sBuilder = new StringBuilder();
                
                
        		sBuilder.append("app_id=").append("YOUR_APP_ID");
        		sBuilder.append("&platform=").append("shangui_android");
        		sBuilder.append("&mer_id=").append("YOUR_MER_ID");
        		sBuilder.append("&server_id=").append(serverid);
        		sBuilder.append("&user_name=").append(userid);
        		sBuilder.append("&pay_fee=").append(money);
        		// Points are ten per unit of money. For example, money 6 gives pay_point 60.
        		sBuilder.append("&pay_point=").append(money*10);
        		sBuilder.append("&recharge_type=").append(type);

        		
        		// This is a blocking network call, which is one reason this runs on a worker
        		// thread. Its result, possibly null, goes to the SDK as extra data.
        		String postResult = CreateOrder.doPost(sBuilder);

        		String name = "60";
        		// The item name depends on money and, for 30, 328 and 648, on type. For example,
        		// 30 with type 1 is "300元宝" and any other type is "月卡". Amounts not listed keep
        		// "60".
        		switch(money)
        		{
        			case 6:
        				name = "60元宝";  break;
        			case 30:
        				if(type == 1)name = "300元宝"; else name = "月卡";  break;
        			case 88:
        				name = "880元宝";  break;
        			case 98:
        				name = "至尊卡";  break;
        			case 128:
        				name = "坐骑礼包";  break;
        			case 198:
        				name = "1980元宝";  break;
        			case 328:
        				if(type == 1)name = "3280元宝";	else name = "宠物礼包";break;
        			case 648:
        				if(type == 1)name = "6480元宝";	else name = "宝石礼包";break;
        			case 1000:
        				name = "200000元宝";break;
        			case 1980:
        				name = "豪华礼包";break;
        			case 3000:
        				name = "600000元宝";  break;
        			case 5000:
        				name = "1000000元宝";  break;
        			case 5980:
        				name = "至尊礼包";  break;
        		}

	    		// The amount passed is money times 100. For example, money 6 becomes 600.
	    		SFOnlineHelper.pay(instance, money*100, name , 1, postResult, "http://passport.game.example/liaozhai/shangui_android", new SFOnlinePayResultListener()
	    		{
					@Override
					public void onFailed(String msg) {
					}

					@Override
					public void onOderNo(String order_id) {
					}

					@Override
					public void onSuccess(String result) {
					}
	    		});
                Looper.loop(); 
            }
		}).start();
	}

	@Override
	public void goPay(String url) 
	{
		// Opens the given URL in whatever app handles ACTION_VIEW, with no SDK involvement.
		Intent intePay = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		instance.startActivity(intePay);
	}

	@Override
	public void goShequ(String url, String token)
	{
		
	}

	@Override
	public void goUserTick(String url, String token) 
	{
		
	}

	@Override
	public void initSDK() 
	{
		this.instance.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				SFOnlineHelper.onCreate(instance,new SFOnlineInitListener(){

					@Override
					public void onResponse(String result, String message) {
						
					}});
			}});
	}

	@Override
	public void onDestroy() 
	{
		this.instance.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				SFOnlineHelper.onDestroy(instance);
			}});
	}

	@Override
	public void onPause() 
	{
		this.instance.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				SFOnlineHelper.onPause(instance);
			}});
	}

	@Override
	public void onRestart() 
	{
		this.instance.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				SFOnlineHelper.onRestart(instance);
			}});
		super.onRestart();
	}

	@Override
	public void onResume() 
	{
		this.instance.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				SFOnlineHelper.onResume(instance);
			}});
	}

	@Override
	public void onStop() 
	{
		this.instance.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				SFOnlineHelper.onStop(instance);
			}});
	}

	@Override
	public void setMarkLogout() {
		
	}

	@Override
	public void setTokenAndUid(String token, String uid) 
	{
		// Only the uid string is stored, as userid; the token argument and the int uid field are
		// left unchanged.
		this.userid = uid;
	}
}
