package com.welvelia.android.sfrwifi.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hub asks for its banner when it is built and on each return to it. The hub shows the banner
 * container before asking; with the ad server address the lookup yields, each fetch fails and
 * hides it again.
 */
@RunWith(RobolectricTestRunner.class)
public class HubBannerRequestTest {

    /**
     * Polls in 20 ms steps for up to 20 s until the banner exists and is GONE. It is returned even
     * when still visible, so the caller's assertion reports the failure.
     */
    private static View hiddenBanner(SFRWiFiMain main) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        View banner = main.findViewById(R.id.simple_banner);
        while ((banner == null || banner.getVisibility() != View.GONE) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            banner = main.findViewById(R.id.simple_banner);
        }
        return banner;
    }

    @Test
    public void theHubAsksForTheBannerWhenBuiltAndOnEachReturn() throws Exception {
        // Started directly rather than through HubStarter; the banner poll does the waiting.
        SFRWiFiMain main = Robolectric.buildActivity(SFRWiFiMain.class).setup().get();
        View banner = hiddenBanner(main);
        assertEquals(View.GONE, banner.getVisibility());

        main.findViewById(R.id.widgetlink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Shown again by hand, so that the next GONE can only come from the request made on the
        // return.
        banner.setVisibility(View.VISIBLE);
        // The hub URI brings the hub back the way a return would.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sfrwifi://com.welvelia.android.sfrwifi/hub")));
        assertEquals(View.GONE, hiddenBanner(main).getVisibility());
    }
}
