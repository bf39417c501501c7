/*
 * Wraps the platform android.telephony.SmsMessage from API level 4: fromPdu parses a raw PDU, and
 * each getter forwards unchanged. SmsMessageHolder picks it at level 4 or later.
 */
package com.welvelia.android.compat.sms;

import android.annotation.TargetApi;
import android.telephony.SmsMessage;

public class SmsMessageWrapper {
	
	private final SmsMessage message;
	
	/**
	 * Private, so the only way in is fromPdu, which always sets message.
	 */
	private SmsMessageWrapper(SmsMessage message) {
		this.message = message;
	}
	
	@TargetApi(4)
	public static SmsMessageWrapper fromPdu(byte[] pdu) {
		return new SmsMessageWrapper(SmsMessage.createFromPdu(pdu));
	}
	
	@TargetApi(4)
	public String getDisplayOriginatingAddress() {
		return message.getDisplayOriginatingAddress();
	}
	
	@TargetApi(4)
	public String getDisplayMessageBody() {
		return message.getDisplayMessageBody();
	}
	
	@TargetApi(4)
	public String getOriginatingAddress() {
		return message.getOriginatingAddress();
	}
	
	@TargetApi(4)
	public String getMessageBody() {
		return message.getMessageBody();
	}
	
	@TargetApi(4)
	public byte[] getUserData() {
		return message.getUserData();
	}

}
