package com.welvelia.android.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IdentifiedPrefsTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// A new test is a fresh install: forget the identity the process cached in an earlier test.
		DeviceId.clearCache(context);
		// A fixed IMEI keeps the device identity the same for the whole test.
		setImei("356938035643809");
	}

	private void setImei(String imei) {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	@Test
	public void loginAndPasswordAreStoredEncryptedAndReadBack() {
		// The login goes through the persistent store, while the password goes through the
		// device-bound identified store.
		Prefs.putPersistentString(context, "sfrwifi.user_login", "0612345678");
		Prefs.putIdentifiedString(context, "sfrwifi.user_password", "motdepasse");

		assertEquals("0612345678", Prefs.getPersistentString(context, "sfrwifi.user_login", null));
		assertEquals("motdepasse", Prefs.getIdentifiedString(context, "sfrwifi.user_password", null));

		// Reads the raw file: no key or value may contain the key prefix, the login or the
		// password in clear.
		Map<String, ?> raw = context.getSharedPreferences("com.welvelia.android.prefs.persistent", Context.MODE_PRIVATE).getAll();
		for (Map.Entry<String, ?> entry : raw.entrySet()) {
			String stored = entry.getKey() + "=" + entry.getValue();
			assertFalse(stored, stored.contains("sfrwifi") || stored.contains("0612345678") || stored.contains("motdepasse"));
		}
	}

	@Test
	public void passwordIsRefusedOnAnotherDevice() {
		Prefs.putIdentifiedString(context, "sfrwifi.user_password", "motdepasse");
		assertEquals("motdepasse", Prefs.getIdentifiedString(context, "sfrwifi.user_password", null));

		// The same store read on a phone with another IMEI.
		DeviceId.clearCache(context);
		setImei("490154203237518");

		// Under another IMEI the stored password must not be readable, so the default (null) comes
		// back.
		assertNull(Prefs.getIdentifiedString(context, "sfrwifi.user_password", null));
	}

	@Test
	public void passwordIsReadBackWithoutThePhoneStateRight() {
		Prefs.putIdentifiedString(context, "sfrwifi.user_password", "motdepasse");

		// The next start, on a platform that refuses the phone state to the app.
		ReflectionHelpers.setStaticField(DeviceId.class, "cache", new DeviceId.IdentifierCache());
		ReflectionHelpers.setStaticField(UserId.class, "cache", new UserId.UserIdCache());
		// With the permission refused the IMEI cannot be read, yet the password must still come
		// back as written.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

		assertEquals("motdepasse", Prefs.getIdentifiedString(context, "sfrwifi.user_password", null));
	}
}
