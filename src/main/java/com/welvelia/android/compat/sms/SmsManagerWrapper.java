/*
 * Wraps the platform android.telephony SmsManager, available from API level 4, and forwards text
 * sends unchanged; SmsSender picks it at level 4 or later.
 */
package com.welvelia.android.compat.sms;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.telephony.SmsManager;

public class SmsManagerWrapper {
	
	private final SmsManager manager;
	
	private SmsManagerWrapper(SmsManager manager) {
		this.manager = manager;
	}
	
	@TargetApi(4)
	public static SmsManagerWrapper getInstance() {
		return new SmsManagerWrapper(SmsManager.getDefault());
	}
	
	/**
	 * Arguments pass straight through, so sentIntent and deliveryIntent keep their platform
	 * meaning of firing on send and on delivery.
	 */
	@TargetApi(4)
	public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		manager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
	}

}
