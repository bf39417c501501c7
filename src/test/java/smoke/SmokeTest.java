package smoke;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void loads() {
		assertEquals("SFR WiFi", RuntimeEnvironment.getApplication().getString(com.welvelia.android.sfrwifi.R.string.app_name));
	}
}
