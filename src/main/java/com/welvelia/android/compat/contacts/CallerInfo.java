/*
 * Holds one caller's contact fields, which callers read directly. When the class loads, it
 * compares the API level with 5 to choose a backend: the ContactsContract-based
 * ContactsProviderLookup or the older LegacyCallerInfo. The static factories and loadPhoto pass
 * their work to that backend, which creates and fills the instance.
 */
package com.welvelia.android.compat.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.welvelia.android.compat2.ApiLevels;
import com.welvelia.android.compat.SdkVersion;

public class CallerInfo {
	
	public static final int API_LEVEL = SdkVersion.getApiLevel();
	
	/**
	 * Level 5 or above selects the contract backend; level 4 or below selects the legacy one.
	 */
	public static final boolean USE_CONTACTS_CONTRACT = API_LEVEL >= ApiLevels.LEVEL_5;
	
	/**
	 * A shared instance with every field left at its default value.
	 */
	public static final CallerInfo EMPTY = new CallerInfo();

	public interface ContactAction {
		/**
		 * Set when the interface is initialized, from whichever backend USE_CONTACTS_CONTRACT
		 * selects.
		 */
		final String SHOW_OR_CREATE_ACTION = initShowOrCreateAction();

		static String initShowOrCreateAction() {
			return USE_CONTACTS_CONTRACT ? ContactsProviderLookup.ContactAction.SHOW_OR_CREATE_ACTION : LegacyCallerInfo.ContactAction.SHOW_OR_CREATE_ACTION;
		}
	}
	
	public String name;
	public String number;
	public String typeLabel;
	public long personId;
	public int typeCode;
	public String rawLabel;
	public boolean isResolved;
	public Uri contactRefUri;
	public String primaryEmail;

	/** sonnerie spécifique */
	public Uri customRingtone;
	public boolean sendToVoicemail;
	
	public static CallerInfo getCallerInfo(Context context, Uri contactRef) {
		return fromCursor(context, contactRef, context.getContentResolver().query(contactRef,
				null, null, null, null));
	}

	public static CallerInfo fromCursor(Context context, Uri contactRef, Cursor cursor) {
		
		return USE_CONTACTS_CONTRACT ? ContactsProviderLookup.fromCursor(context, contactRef, cursor) 
										: LegacyCallerInfo.fromCursor(context, contactRef, cursor);
	}

	public static CallerInfo getCallerInfoByNumber(Context context, String number) {
		
		return USE_CONTACTS_CONTRACT ? ContactsProviderLookup.getCallerInfoByNumber(context, number) 
				: LegacyCallerInfo.getCallerInfoByNumber(context, number);
	}

	/**
	 * Maps an empty string to null and returns any other value unchanged, null included; for
	 * example "" gives null and "a" gives "a".
	 */
	public static String nullIfEmpty(String s) {
    	return s != null && s.length() <= 0 ? null : s;
    }

	/**
	 * The contract backend finds the photo by personId and the legacy backend by contactRefUri, so
	 * the field that the active backend uses must be filled.
	 */
	public Bitmap loadPhoto(Context context, int defaultOrganizationLogoResourceId, BitmapFactory.Options options) {
		
		return USE_CONTACTS_CONTRACT ? ContactsProviderLookup.loadPhoto(context, personId, defaultOrganizationLogoResourceId, options) 
				: LegacyCallerInfo.loadPhoto(context, contactRefUri, defaultOrganizationLogoResourceId, options);
    }

    @Override
    public String toString() {
        return "[CallerInfo: " + this.name + "," + this.personId + "," + this.number + "," + this.typeLabel + "," + this.typeCode + "," + this.primaryEmail + "]";
    }

}
