/*
 * Wraps the older android.telephony.gsm SmsMessage: fromPdu parses a raw PDU, and each address,
 * body and user-data getter forwards unchanged to the parsed message.
 */
package com.welvelia.android.compat.sms;

import android.telephony.gsm.SmsMessage;

public class GsmSmsMessage {
	
	private final SmsMessage message;
	
	/**
	 * Private, so instances come only from fromPdu.
	 */
	private GsmSmsMessage(SmsMessage message) {
		this.message = message;
	}
	
	public static GsmSmsMessage fromPdu(byte[] pdu) {
		return new GsmSmsMessage(SmsMessage.createFromPdu(pdu));
	}
	
	public String getDisplayOriginatingAddress() {
		return message.getDisplayOriginatingAddress();
	}
	
	public String getOriginatingAddress() {
		return message.getOriginatingAddress();
	}
	
	public String getDisplayMessageBody() {
		return message.getDisplayMessageBody();
	}
	
	public String getMessageBody() {
		return message.getMessageBody();
	}
	
	public byte[] getUserData() {
		return message.getUserData();
	}

}
