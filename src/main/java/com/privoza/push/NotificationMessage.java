package com.privoza.push;

import java.util.Date;

/**
 * 通知消息: posted when the clock reaches date's hour and minute; a circular one comes again
 * every hours hours.
 */
public class NotificationMessage {
	public Date date;
	public String text;
	public int hours;
	public boolean isCircle;
}
