package com.privoza.push;

import java.util.Date;

/**
 * 通知消息: posted once its date has passed; a circular one comes again every hours hours.
 */
public class NotificationMessage {
	public Date date;
	public String text;
	public int hours;
	public boolean isCircle;
}
