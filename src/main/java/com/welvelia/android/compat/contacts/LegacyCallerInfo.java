/*
 * Fills a CallerInfo through the older Contacts provider. fromCursor reads the name, number, type
 * label, person id, primary e-mail, custom ringtone and voicemail flag from the first row of a
 * cursor, then closes it. It also points contactRefUri at the People row for the person id it
 * found. Photos are read as a blob from the person's photo sub-path and decoded, falling back to a
 * resource bitmap. getCallerNumber looks up a person's number by name through a query managed by
 * the activity.
 */
package com.welvelia.android.compat.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;
import android.provider.Contacts.People;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Miroir de CallerInfo. Utilise l'ancienne API Contacts.
 * 
 */
public class LegacyCallerInfo {
    
    protected static final String EMPTY = "";
    
    /**
     * A single column, the contact-method data, which fromCursor reads as the e-mail address.
     */
    static final String[] EMAIL_PROJECTION = new String[] {
                Contacts.ContactMethods.DATA
        };
    /**
     * Columns for getCallerInfoByNumber; "person", "type", "label" and "number" are raw column
     * names that fromCursor looks up by these same strings or their matching constants.
     */
    static final String[] PERSON_PROJECTION = new String[] {
                People.NAME,
                "person",
                "type",
                "label",
                "number",
                People.PRIMARY_EMAIL_ID
            };


    private static Bitmap loadDefaultPhoto(int defaultOrganizationLogoResourceId, Context context,
            BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (defaultOrganizationLogoResourceId == 0) {
            return bitmap;
        }
        bitmap = BitmapFactory.decodeResource(context.getResources(),
                defaultOrganizationLogoResourceId, options);
        return bitmap;
    }

    public static Bitmap loadPhoto(Context context, Uri contactRefUri, int defaultOrganizationLogoResourceId,
            BitmapFactory.Options options) {
        InputStream inStream;
        Bitmap bitmap = null;
        // A null reference skips the provider and goes straight to the fallback picture.
        if (contactRefUri == null) {
            bitmap = loadDefaultPhoto(defaultOrganizationLogoResourceId, context, options);
        } else {
            inStream = openPhotoStream(context.getContentResolver(), contactRefUri);
            if (inStream != null) {
                try {
                    // Passes the caller's options to the decoder; an out-of-memory error is caught
                    // and leaves bitmap null.
                    bitmap = BitmapFactory.decodeStream(inStream, null, options);
                } catch (OutOfMemoryError e) {
                    // fall back to the default photo
                }
            }

            // Reached when there is no photo data, the blob cannot be read or decoding fails; each
            // of these leaves bitmap null.
            if (bitmap == null) {
                bitmap = loadDefaultPhoto(defaultOrganizationLogoResourceId, context, options);
            }
        }
        return bitmap;
    }

    public static CallerInfo getCallerInfo(Context context, Uri contactRef) {
        return fromCursor(context, contactRef, context.getContentResolver().query(contactRef,
                null, null, null, null));
    }

    public static CallerInfo fromCursor(Context context, Uri contactRef, Cursor cursor) {

        // Starts with the label fields cleared. With a null or empty cursor, personId stays 0, so
        // contactRefUri becomes People.CONTENT_URI followed by /0.
        CallerInfo ci = new CallerInfo();

        ci.typeLabel = null;
        ci.typeCode = 0;
        ci.rawLabel = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameIndex = -1;
                int typeIndex = -1;
                int numberIndex = -1;
                int labelIndex = -1;
                int idIndex = -1;
                int emailIndex = -1;

                nameIndex = cursor.getColumnIndex(People.NAME);

                if (nameIndex != -1) {
                    ci.name = cursor.getString(nameIndex);
                }

                numberIndex = cursor.getColumnIndex(Contacts.PhonesColumns.NUMBER);
                if (numberIndex != -1) {
                    ci.number = cursor.getString(numberIndex);
                }

                // The type code and raw label are read only when both the LABEL and "type" columns
                // exist; getDisplayLabel then turns them into display text.
                labelIndex = cursor.getColumnIndex(Contacts.PhonesColumns.LABEL);
                if (labelIndex != -1) {
                    typeIndex = cursor.getColumnIndex("type");

                    if (typeIndex != -1) {
                        ci.typeCode = cursor.getInt(typeIndex);
                        ci.rawLabel = cursor.getString(labelIndex);
                        ci.typeLabel = Contacts.Phones.getDisplayLabel(context, ci.typeCode,
                                ci.rawLabel).toString();
                    }
                }

                // Prefers the "person" column that PERSON_PROJECTION requests, and falls back to
                // _ID for cursors that do not have it.
                idIndex = cursor.getColumnIndex("person");
                if (idIndex != -1) {
                    ci.personId = cursor.getLong(idIndex);
                } else {
                    idIndex = cursor.getColumnIndex(BaseColumns._ID);
                    if (idIndex != -1) {
                        ci.personId = cursor.getLong(idIndex);
                    }
                }

                // PRIMARY_EMAIL_ID holds the id of a contact-method row, so reading the address
                // needs a second query on that row's URI; a null id skips that query.
                emailIndex = cursor.getColumnIndex(Contacts.People.PRIMARY_EMAIL_ID);
                if (emailIndex != -1) {
                    String emailID = cursor.getString(emailIndex);
                    if (emailID != null) {
                        Uri contactsUri = Uri.withAppendedPath(Contacts.ContactMethods.CONTENT_URI, emailID);
                        Cursor emailCursor = context.getContentResolver().query(contactsUri,
                                EMAIL_PROJECTION, null, null, null);
                        if (emailCursor != null) {
                            if (emailCursor.moveToFirst()) {
                                emailIndex = emailCursor.getColumnIndex(Contacts.ContactMethods.DATA);
                                if (emailIndex != -1) {
                                    ci.primaryEmail = emailCursor.getString(emailIndex);
                                }
                            }
                            emailCursor.close();
                        }
                    }
                }

                // Chercher une sonnerie particulière
                int customRingNum = cursor.getColumnIndex(People.CUSTOM_RINGTONE);
                // A missing column and a null value both result in no custom ringtone.
                if (customRingNum != -1 && cursor.getString(customRingNum) != null) {
                    ci.customRingtone = Uri.parse(cursor.getString(customRingNum));
                } else {
                    ci.customRingtone = null;
                }

                // Voir comment l'appel doit être traité
                int voiceMarkNum = cursor.getColumnIndex(People.SEND_TO_VOICEMAIL);
                // True only when the column exists and holds exactly 1; any other value, or a
                // missing column, gives false.
                ci.sendToVoicemail = (voiceMarkNum != -1 && cursor.getInt(voiceMarkNum) == 1);
            }

            cursor.close();
        }

        ci.isResolved = false;

        ci.name = CallerInfo.nullIfEmpty(ci.name);
        // Built from the person id whatever contactRef was passed, so a lookup by number still
        // gives the person's People URI; for example, personId 42 gives People.CONTENT_URI
        // followed by /42.
        ci.contactRefUri = Uri.withAppendedPath(People.CONTENT_URI, String.valueOf(ci.personId));

        return ci;
    }
    
    /**
     * The phone filter URI is passed as the reference, but fromCursor replaces it with the People
     * URI for the person it finds.
     */
    public static CallerInfo getCallerInfoByNumber(Context context, String number) {
        Uri contactRef = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number));
        return fromCursor(context, contactRef, 
                context.getContentResolver().query(contactRef, PERSON_PROJECTION,
                null, null, People.NAME + " ASC"));
    }
    
    /**
     * Opens the photo of the specified person.
     * Does disk I/O and should be called in a background thread
     * 
     * @param contentResolver
     * @param person
     * 
     * @return an input stream to the raw bitmap or null if there is no photo data
     */
    private static InputStream openPhotoStream(ContentResolver contentResolver, Uri person) {
        // Reads the blob in the single "data" column of the person URI's "photo" sub-path, so the
        // whole picture is held in memory as a byte array.
        Cursor cursor = contentResolver.query(
                Uri.withAppendedPath(person, "photo"),
                new String[] { "data" }, null, null, null);
        try {
            // Only the first row is used; no row or a null blob returns null, and the finally
            // block closes the cursor on every return.
            if (cursor.moveToNext()) {
                byte[] data = cursor.getBlob(0);
    
                if (data == null) {
                    return null;
                }
    
                return new ByteArrayInputStream(data);
            }
        } finally {
            cursor.close();
        }
    
        return null;
    }

    /**
     * Tries to get callerNumber (incomming call) from context
     * 
     * @param act
     * @param sCallerNumber
     * @return
     */
    public static String getCallerNumber(Activity act, String sCallerNumber) {
        // Defaults to the argument, so a name with no match is returned unchanged.
        String sReturnValue = sCallerNumber;

        Uri uri = People.CONTENT_URI;
        String[] projection = new String[] { People.NUMBER };
        // The argument is matched against the NAME column as a bound parameter, not against any
        // number.
        String where = People.NAME + "=?";
        String[] whereArgs = new String[] { sCallerNumber };
        String sortOrder = null;
        // The activity manages this cursor, so it is not closed here; when several people match,
        // the first row's number is returned.
        Cursor c = act.managedQuery(uri, projection, where, whereArgs, sortOrder);
        if (c.getCount() > 0) {
            c.moveToFirst();
            sReturnValue = c.getString(0);
        }

        return sReturnValue;
    }

    public interface ContactAction {
        
        final String SHOW_OR_CREATE_ACTION = "com.android.contacts.action.SHOW_OR_CREATE_CONTACT";
    }
}
