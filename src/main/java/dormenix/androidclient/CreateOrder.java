/*
 * Sends a form-encoded POST to a fixed order-creation URL and returns the server's reply text.
 * doPost encodes the caller's builder as UTF-8, writes it with an explicit length, and on HTTP 200
 * reads the body through changeInputStream. Every other outcome returns null.
 */
package dormenix.androidclient;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CreateOrder {
	private static String requestUrl="http://passport.game.example/account/createOrder";
	
	/**
	 * Reads the whole stream in 1024-byte chunks and decodes it with the given charset. It returns
	 * null for a null stream or an IOException.
	 */
	public static String changeInputStream(InputStream inputStream, String encode){
	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		String result = null;
		if (inputStream != null) {
			try {
				while ((len = inputStream.read(data))!= -1) {
					baos.write(data, 0, len);
				}
				result = new String(baos.toByteArray(), encode);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			return null;
		}
		return result;
	}
	
	public static String doPost(StringBuilder sb){
		URL url = null;
		try {  
			url = new URL(requestUrl);  
		} catch (MalformedURLException e) {
			Log.e("test", "MalformedURLException");
		}
		// A malformed URL leaves url null and the method falls through to return null.
		if(url !=null){
			try {  
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();//利用HttpURLConnection对象从网络中获取网页数据  
				urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestMethod("POST");
				
				byte[] send_data = sb.toString().getBytes("UTF-8");
				
				urlConn.setRequestProperty("Content-length", String.valueOf(send_data.length));
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
								
				
				OutputStream outStream = urlConn.getOutputStream();
				
				Log.v("test", sb.toString());
				
				outStream.write(send_data, 0, send_data.length);
				
				outStream.flush();
				outStream.close();
				
				
				// Any status other than 200 returns null without reading the body.
				if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
				    InputStream in = urlConn.getInputStream();  
				    // Each whitespace character becomes '0'. For example, "ab c\n" turns into
				    // "ab0c0".
				    String result = String.format("%s", changeInputStream(in, "UTF-8")).replaceAll("\\s", "0");
				    
				    Log.v("test", "返回:"+result);
				    return result;
				}
			} catch (MalformedURLException e) {  
				Log.v("test", e.getMessage());
			} catch (IOException e) {  
				Log.v("test", e.getMessage());
			}    
		}		
		return null;
	}
}
