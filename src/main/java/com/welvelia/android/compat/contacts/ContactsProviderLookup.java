/*
 * Looks up caller details through the ContactsContract provider and fills a CallerInfo from the
 * first row of a cursor. A second query fetches the contact's e-mail, sorted so that an address
 * flagged as primary comes first. Photos are loaded by contact id and fall back to a resource
 * bitmap when there is no id, no photo stream or no decoded image. Number lookups build a phone
 * filter URI, query it with PHONE_PROJECTION and pass the cursor to fromCursor.
 */
package com.welvelia.android.compat.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Miroir de CallerInfo. Utilise l'API contact contract.
 * 
 */
public class ContactsProviderLookup {
    
    protected static final String EMPTY = "";
    
    /**
     * queryContacts returns these columns in this order, so any code that reads them by position
     * must follow it.
     */
    static final String[] CONTACT_PROJECTION = new String[] {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.PHOTO_ID,
        ContactsContract.Contacts.TIMES_CONTACTED,
        ContactsContract.Contacts.PHOTO_ID,    
    };
    
    /**
     * Columns requested by getCallerInfoByNumber; fromCursor finds each one by name, so their
     * order does not matter to it.
     */
    static final String[] PHONE_PROJECTION = new String[] {
        ContactsContract.Contacts._ID,
        ContactsContract.PhoneLookup.DISPLAY_NAME,
        ContactsContract.PhoneLookup.TYPE,
        ContactsContract.PhoneLookup.LABEL,
        ContactsContract.PhoneLookup.NUMBER,    
    };
    
    /**
     * The e-mail row id and the address; fromCursor reads the address at position 1, so DATA must
     * stay second.
     */
    static final String[] EMAIL_PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Email._ID, 
        ContactsContract.CommonDataKinds.Email.DATA,
    }; 

    public static Cursor queryContacts(Context context) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        return context.getContentResolver().query(uri, CONTACT_PROJECTION, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    /**
     * Returns null without decoding when the resource id is 0, so 0 means there is no default
     * picture; otherwise decodes that resource with the caller's options.
     */
    private static Bitmap loadDefaultPhoto(
            int defaultOrganizationLogoResourceId,
            Context context,
            BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (defaultOrganizationLogoResourceId == 0) {
            return bitmap;
        }
        bitmap = BitmapFactory.decodeResource(
                context.getResources(),
                defaultOrganizationLogoResourceId,
                options);
        return bitmap;
    }

    public static Bitmap loadPhoto(Context context, long contactId, int defaultOrganizationLogoResourceId, BitmapFactory.Options options) {
        
        InputStream inStream;
        Bitmap bitmap = null;
        // A new CallerInfo has personId 0, so a caller that was never resolved goes straight to
        // the fallback picture.
        if (contactId == 0) {
            bitmap = loadDefaultPhoto(defaultOrganizationLogoResourceId, context, options);
        }
        else {
            Uri contactRefUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            inStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactRefUri);
            if (inStream == null) {
                bitmap = loadDefaultPhoto(defaultOrganizationLogoResourceId, context, options);
            }
            else {
                try {
                    bitmap = BitmapFactory.decodeStream(inStream);
                    inStream.close();
                } catch (OutOfMemoryError e) {
                    // fall back to the default photo
                } catch (IOException e) {
                    // the photo is already decoded
                }

                // Handles both a stream the decoder could not read, which gives null, and the
                // out-of-memory path, which leaves bitmap null; an IOException on close leaves the
                // decoded bitmap as it is.
                if (bitmap == null) {
                    bitmap = loadDefaultPhoto(defaultOrganizationLogoResourceId, context, options);
                }
            }
        }
        
        return bitmap;
    }

    @Deprecated
    public static CallerInfo getCallerInfo(Context context, Uri contactRef) {
        return fromCursor(context, contactRef, context.getContentResolver().query(contactRef,
                null, null, null, null));
    }

    /**
     * Closes a non-null cursor, like LegacyCallerInfo.fromCursor. contactRefUri is copied from
     * contactRef as given.
     */
    public static CallerInfo fromCursor(Context context, Uri contactRef, Cursor cursor) {

        // Starts from a new instance with the type label, type code and raw label cleared; a null
        // cursor or an empty result returns it with only contactRefUri set.
        CallerInfo ci = new CallerInfo();

        ci.typeLabel = null;
        ci.typeCode = 0;
        ci.rawLabel = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameIndex = -1;
                int numberIndex = -1;
                int idIndex = -1;

                // Each column is read only if the cursor has it, so a cursor with other columns,
                // such as one from getCallerInfo, leaves the missing fields at their defaults.
                nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

                if (nameIndex != -1) {
                    ci.name = cursor.getString(nameIndex);
                }

                numberIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
                if (numberIndex != -1) {
                    ci.number = cursor.getString(numberIndex);
                }

                numberIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE);
                if (numberIndex != -1) {
                    ci.typeCode = cursor.getInt(numberIndex);
                    // A positive type code becomes the system's localized label for that phone
                    // type; 0 or a negative code falls back to the custom LABEL column.
                    if ((ci.typeCode) > 0) {
                        Resources resources = Resources.getSystem();
                        ci.typeLabel = resources.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(ci.typeCode));
                    }
                    else {
                        ci.typeLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL));
                    }
                }

                // In a PhoneLookup row, _ID is the contact's id; the e-mail query below and
                // loadPhoto both use it as the contact key.
                idIndex = cursor.getColumnIndex(BaseColumns._ID);
                if (idIndex != -1) {
                    ci.personId = cursor.getLong(idIndex);
                }

                long personId = ci.personId; 
               
                // Asks the data table for this contact's e-mail rows, sorted by IS_PRIMARY
                // descending so a flagged primary address comes first. If no _ID column was found,
                // the query runs with contact id 0.
                Cursor emailCursor = context.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI, 
                        EMAIL_PROJECTION,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID+"="+ personId + " AND "+
                        ContactsContract.Data.MIMETYPE+"='"+ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE+"'",
                        null,
                        ContactsContract.CommonDataKinds.Email.IS_PRIMARY + " DESC");
                if (emailCursor != null) {
                    if (emailCursor.moveToFirst()) {
                        ci.primaryEmail = emailCursor.getString(1);
                    }
                    emailCursor.close();
                }
            }
            
            cursor.close();
        }

        ci.isResolved = false;

        // An empty display name becomes null, and a null name stays null.
        ci.name = nullIfEmpty(ci.name);
        ci.contactRefUri = contactRef;
        return ci;
    }

    
    /**
     * Builds a phone filter URI from the number, escaped by Uri.encode as a single path segment,
     * queries it with PHONE_PROJECTION sorted by name, and fills the result from the first row.
     * contactRefUri stays null because null is passed as the reference.
     */
    public static CallerInfo getCallerInfoByNumber(Context context, String number) {

        // Create the lookup URI using the phone
        Uri contactRef = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                  Uri.encode(number));

        Cursor c = context.getContentResolver().query(contactRef, PHONE_PROJECTION,
                null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " ASC");

        CallerInfo ci = fromCursor(context, null, c);
        if (c != null) {
            c.close();
        }

        return ci;
    }

    /**
     * Same mapping as CallerInfo.nullIfEmpty: "" becomes null and any other value is returned
     * unchanged.
     */
    private static String nullIfEmpty(String s) {
    	return s != null && s.length() <= 0 ? null : s;
    }
    
    /**
     * Holds the action string that CallerInfo.ContactAction selects when the contract backend is
     * active.
     */
    public static interface ContactAction {
        
        final String SHOW_OR_CREATE_ACTION = "com.android.contacts.action.SHOW_OR_CREATE_CONTACT";
    }
}
