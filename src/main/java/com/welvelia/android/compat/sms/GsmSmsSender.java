/*
 * Wraps the SmsManager from the older android.telephony.gsm package and forwards text sends to it
 * unchanged; SmsSender uses it below API level 4.
 */
package com.welvelia.android.compat.sms;

import android.app.PendingIntent;
import android.telephony.gsm.SmsManager;

public class GsmSmsSender {
	
	private final SmsManager manager;
	
	private GsmSmsSender(SmsManager manager) {
		this.manager = manager;
	}
	
	/**
	 * Each call builds a new wrapper around whatever SmsManager.getDefault returns.
	 */
	public static GsmSmsSender getInstance() {
		return new GsmSmsSender(SmsManager.getDefault());
	}
	
	public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		manager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
	}

}
