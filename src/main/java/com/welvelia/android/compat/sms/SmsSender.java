/*
 * Sends text messages through whichever SMS manager fits the running API level. create wraps the
 * platform SmsManager at level 4 or later and the gsm-package one below, setting only that field.
 * sendTextMessage checks the same class-load flag, so it always calls the sender that create
 * stored.
 */
package com.welvelia.android.compat.sms;

import android.app.PendingIntent;

import com.welvelia.android.compat.SdkVersion;

public class SmsSender {
	
	/**
	 * Only one of these is non-null per instance, chosen by create.
	 */
	private GsmSmsSender legacySender;
	private SmsManagerWrapper modernSender;
	
	public static final int apiLevel = SdkVersion.getApiLevel();
	public static final boolean isApi4OrLater = (apiLevel >= 4);
	
	private SmsSender(GsmSmsSender legacySender) {
		this.legacySender = legacySender;
	}
	
	private SmsSender(SmsManagerWrapper modernSender) {
		this.modernSender = modernSender;
	}
	
	/* PUBLIC */
	
	public static SmsSender create() {
		if (isApi4OrLater) {
			return new SmsSender(SmsManagerWrapper.getInstance());
		} else {
			return new SmsSender(GsmSmsSender.getInstance());
		}
	}
	
	public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		if (isApi4OrLater) {
			modernSender.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		} else {
			legacySender.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		}
	}

}
