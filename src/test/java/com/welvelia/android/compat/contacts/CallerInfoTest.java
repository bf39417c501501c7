package com.welvelia.android.compat.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

/** Contact lookups over a contacts store that answers the given URI with one row. */
@RunWith(RobolectricTestRunner.class)
public class CallerInfoTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Registers a one-column, one-row cursor for exactly this URI.
     */
    private RoboCursor answer(Uri uri, String column, String value) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(column));
        cursor.setResults(new Object[][] {{value}});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        return cursor;
    }

    @Test
    public void contactLookupClosesItsCursor() {
        // Contact id 3 is appended; the lookup gets the row only if it queries this exact URI.
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 3);
        RoboCursor cursor = answer(contact, ContactsContract.PhoneLookup.DISPLAY_NAME, "Jean Dupont");

        assertEquals("Jean Dupont", ContactsProviderLookup.getCallerInfo(activity, contact).name);
        // The lookup must close its cursor after reading the name.
        assertTrue(cursor.getCloseWasCalled());
    }

    @Test
    public void callerNumberIsLookedUpForTheGivenCaller() {
        RoboCursor cursor = answer(Contacts.People.CONTENT_URI, Contacts.People.NUMBER, "0612345678");

        assertEquals("0612345678", LegacyCallerInfo.getCallerNumber(activity, "Jean Dupont"));
        // The caller name must be passed as the only selection argument.
        assertArrayEquals(new String[] {"Jean Dupont"}, cursor.selectionArgs);
    }
}
