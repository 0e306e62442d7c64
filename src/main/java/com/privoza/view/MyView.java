/*
 * Shows a logo centred on a black screen and fades it by rewriting its alpha on a background
 * thread. The constructor scales the logo, centres it from CommonVal's screen size and starts the
 * thread. The run loop replaces open_bp with a new bitmap every 50 ms and requests a redraw, and
 * onDraw paints the current bitmap. The loop ends only when stopThread clears flag.
 */
package com.privoza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenvovio.xianmojue.ol.R;

public class MyView extends View implements Runnable{
	
    private	Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF r = null;
    private int alpha = 250;
    private volatile boolean flag = true;
    
    public Bitmap open_bp = BitmapFactory.decodeResource(getResources(), R.raw.logo);    
    /**
     * Field initialisers run before the constructor body, so CommonVal.screenWidth must already be
     * set; a 1080 px screen gives 648.
     */
    private int compareWidth = (int)(CommonVal.screenWidth * 0.6);
    
	public MyView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		Log.i("huanxian", CommonVal.screenWidth+"");
		
		this.bitmapDecode();	//根据屏幕大小缩放图片
		
		// Uses the size after scaling: with a 1080 px screen and a 400 px logo, x = (1080 - 400) /
		// 2 = 340.
		x = (CommonVal.screenWidth - open_bp.getWidth()) / 2.0F;
		y = (CommonVal.screenHeight - open_bp.getHeight()) / 2.0F;
		
		r = new RectF(0, 0, CommonVal.screenWidth, CommonVal.screenHeight);

		new Thread(this).start();
	}
	float x;
	float y;
	
	//根据屏幕大小缩放图片
	public void bitmapDecode(){
		
		// The factor is fixed at 0.6, so a 1200 px logo on a 1080 px screen becomes 720 px, which
		// is still above 648.
		if(compareWidth < open_bp.getWidth()){//如果定位的宽度小于图片宽度
        	Matrix m = new Matrix();//进行矩阵运算
        	m.postScale(0.6f, 0.6f); //长和宽放大缩小的比例
        	Bitmap temp = open_bp;//临时图片
        	open_bp = Bitmap.createBitmap(open_bp, 0, 0, open_bp.getWidth(),  open_bp.getHeight(), m, true);
        	temp.recycle();//回收
        }
	}
	
	//画图
	@Override
	public synchronized void onDraw(Canvas canvas) {
		// The screen is filled black first, so as the logo's alpha drops it fades into black.
		canvas.drawColor(Color.BLACK);

		canvas.drawBitmap(open_bp, x, y, pt);
	}

	@Override
	public void run() {
		while(flag){
			// onDraw holds the same lock, so it never draws a frame that setAlpha has recycled.
			synchronized (this) {
				open_bp = setAlpha(open_bp, alpha);
			}
			// Alpha falls 250, 248, ... 2 every 50 ms, which is 125 frames, about 6.3 s, before it
			// resets; at 0 black pixels would become 0 and be skipped for good.
			alpha -= 2;
			
			if(alpha<=0){
				alpha = 250;	//alpha=0完全透明，alpha=250不透明
			}
			
			// postInvalidate is used because this loop runs off the UI thread.
			this.postInvalidate();
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				// Resets the interrupt status, but the loop keeps going because only flag ends it.
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
		
	}
	
	//渐变效果主函数
	public Bitmap setAlpha(Bitmap bitmap, int alpha){
		int finalcolor; // 最终颜色
		/* 依次对位图上的像素进行处理 */
		int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < argb.length; i ++){
			finalcolor = argb[i];
			// Pixels equal to 0 stay fully transparent; every other pixel gets the new alpha in
			// its top byte, so alpha 200 gives 0xC8 there.
			if (finalcolor != 0) { 
				finalcolor = (alpha << 24) | (finalcolor & 0x00FFFFFF); 
				argb[i] = finalcolor;
			}
		}
		
		Bitmap nbitmap = Bitmap.createBitmap(argb, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); 
		// The input is recycled because run stores only the returned bitmap.
		if(nbitmap != bitmap){
			bitmap.recycle();
		}else {
			Log.v("sssss", "------------ the same bitmap address");
		}
		
		return nbitmap;
	}
	
	/**停止线程*/
	public void stopThread(){
		// flag is volatile, so the loop sees this change and exits after its current pass and
		// sleep.
		flag = false;
	}
}
