/*
 * Appends one timestamped line to a fixed log file on external storage for each call, opening and
 * closing the file each time. Any failure is printed and never reaches the caller.
 */
package com.privoza.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogUtil {

	static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void i(String tag, String msg){
		try {
			File fileDir = new File("/sdcard/huanxian/");
            // Creates the folder and any missing parents only when the path is absent, so later
            // calls skip this step.
            if (!fileDir.exists() && !fileDir.isDirectory()) {
            	fileDir.mkdirs();
            }
            
            File myFile = new File(fileDir, "log.txt");
            if (!myFile.exists()) {
            	myFile.createNewFile();
            }
            
            // The true argument opens the file in append mode, so earlier entries are kept rather
            // than overwritten.
            FileOutputStream outStream = new FileOutputStream("/sdcard/huanxian/log.txt", true);
            OutputStreamWriter writer = new OutputStreamWriter(outStream, "utf-8");
            
            Calendar myCalendar = Calendar.getInstance();
            // Each entry is the timestamp, then '>', then the tag, then ':', then the message,
            // with the newline written next.
            writer.write(myLogSdf.format(myCalendar.getTime()) + ">" + tag+":"+msg );
            writer.write("\n" );
            writer.flush();
          
            writer.close();//记得关闭
            outStream.close();
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
}
