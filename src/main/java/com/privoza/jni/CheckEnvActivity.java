/*
 * Checks external storage before the game starts and decides whether to open GameActivity. If
 * storage is not mounted, a dialog offers only exit, which finishes the activity and ends the
 * process. If it is mounted, free space is measured in megabytes. Under 50 MB a dialog lets the
 * player exit or continue anyway; otherwise GameActivity opens at once and this screen finishes.
 */
package com.privoza.jni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

/**
 * 环境检测
 */
public class CheckEnvActivity extends Activity {
	/**
	 * Set in onCreate before checkSDCard runs, because the direct path starts the next activity
	 * and finishes through it.
	 */
	protected static CheckEnvActivity instance;
	
	/**
	 * 仅针对SDCard参数进行环境检测
	 */
	public void checkSDCard() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			new AlertDialog.Builder(this).setTitle("SD卡不存在").setMessage("您的SD卡没准备好！可能是您手机中没有SD卡或正在用USB接口方式连接电脑。")
					.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							// 退出整个程序
							CheckEnvActivity.this.finish();
							// System.exit ends the whole process, not just this screen.
							System.exit(0);
						}
					}).create().show();
		} else {
			StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		      long blockSize=statfs.getBlockSize();
		      long availableCount=statfs.getAvailableBlocks();
		      // Free bytes are block size times available blocks, divided by 1024 twice: 4096-byte
		      // blocks with 12800 free give 52428800 bytes, which is 50 MB and skips the warning.
		      final long availableSpare=blockSize*availableCount/1024/1024;//MB

		      // Integer division truncates, so 50.9 MB counts as 50 and passes, while 49.9 MB
		      // counts as 49 and shows the dialog.
		      if (availableSpare<50) {
			      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			      builder.setTitle("提示");
			      final StringBuilder message = new StringBuilder();
			      message.append("您的SD卡剩余").append(availableSpare).append("MB。")
			      	.append("首次安装SD卡需要200MB的空间；更新时需要50MB的空间。为了保证游戏的顺利进行，建议您清理后再进入游戏。");
			      builder.setMessage(message.toString());
			      builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
			    	            public void onClick(DialogInterface dialog, int which) {
			    	              // 退出整个程序
			    	        	  CheckEnvActivity.this.finish();
			    	        	  System.exit(0);
			    	            }
			          });
			      builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
			    	            public void onClick(DialogInterface dialog, int which) {
			    	            	dialog.dismiss();
			    	            	Intent intent = new Intent(CheckEnvActivity.this, GameActivity.class);
			    	            	startActivity(intent);
					        		CheckEnvActivity.this.finish();
			    	            }
			          });
			      AlertDialog dialog=builder.create();
			      dialog.show();
			     } else {
						Intent intent = new Intent(instance, GameActivity.class);
						startActivity(intent);
						instance.finish();
			    }
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		checkSDCard();
	}
}
