/*
 * Parses an incoming SMS PDU with whichever message class fits the running API level and exposes
 * one set of getters over it. fromPdu builds SmsMessageWrapper at level 4 or later and
 * GsmSmsMessage below, filling only the matching field. Every getter tests the same class-load
 * flag, so it always reads the field that fromPdu filled.
 */
package com.welvelia.android.compat.sms;

import com.welvelia.android.compat.SdkVersion;

public class SmsMessageHolder {
	
	/**
	 * Exactly one of these two is set per instance, and the other stays null.
	 */
	private GsmSmsMessage gsmMessage;
	private SmsMessageWrapper modernMessage;
	
	public static final int apiLevel = SdkVersion.getApiLevel();
	/**
	 * Fixed at class load, so construction and every later getter take the same branch.
	 */
	public static final boolean isApi4OrLater = (apiLevel >= 4);
	
	private SmsMessageHolder(GsmSmsMessage holder) {
		this.gsmMessage = holder;
	}
	
	private SmsMessageHolder(SmsMessageWrapper holder) {
		this.modernMessage = holder;
	}
	
	/* PUBLIC */
	
	public static SmsMessageHolder fromPdu(byte[] pdu) {
		if (isApi4OrLater) {
			return new SmsMessageHolder(SmsMessageWrapper.fromPdu(pdu));
		} else {
			return new SmsMessageHolder(GsmSmsMessage.fromPdu(pdu));
		}
	}
	
	public String getDisplayOriginatingAddress() {
		// Reading the unfilled field would throw NullPointerException, which the shared flag
		// prevents.
		return isApi4OrLater ? modernMessage.getDisplayOriginatingAddress() : gsmMessage.getDisplayOriginatingAddress();
	}
	
	public String getOriginatingAddress() {
		return isApi4OrLater ? modernMessage.getOriginatingAddress() : gsmMessage.getOriginatingAddress();
	}
	
	public String getDisplayMessageBody() {
		return isApi4OrLater ? modernMessage.getDisplayMessageBody() : gsmMessage.getDisplayMessageBody();
	}
	
	public String getMessageBody() {
		return isApi4OrLater ? modernMessage.getMessageBody() : gsmMessage.getMessageBody();
	}
	
	public byte[] getUserData() {
		return isApi4OrLater ? modernMessage.getUserData() : gsmMessage.getUserData();
	} 

}
