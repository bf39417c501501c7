package com.welvelia.android.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvelia.android.g.b.banner.BannerInfo;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.tracking.session.storage.SessionHelper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The hub banner (slot "935") as HubController builds it: the BannerView over the hub layout's
 * banner container, with the application's AdLoader and Tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class HubBannerTest {

    private SFRWiFiApplication app;
    private Activity activity;
    private View container;
    private BannerView banner;
    private HttpServer server;
    /**
     * Records the listener callbacks in the order they happen.
     */
    private final List<String> calls = new ArrayList<String>();

    /** Same as HubController's listener: a click goes to openPubLink. */
    private final BannerListener listener = new BannerListener() {
        public void onShown() {
            calls.add("shown");
        }

        public void onHidden() {
            calls.add("hidden");
        }

        public void onClick(String link) {
            calls.add("click");
            app.openPubLink(link);
        }
    };

    @Before
    public void setUp() {
        // The cast holds because the runner builds the application class from the manifest.
        app = (SFRWiFiApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        View hub = LayoutInflater.from(activity).inflate(R.layout.sfrwifi_hub_layout, null);
        activity.setContentView(hub);
        container = hub.findViewById(R.id.simple_banner);
        container.setVisibility(View.VISIBLE);
        banner = new BannerView(activity, app.getAdLoader(), app.getTracker(), container);
    }

    @After
    public void tearDown() {
        // Only the dynamic banner tests create a server; stop(0) releases the port at once.
        if (server != null) {
            server.stop(0);
        }
    }

    private BannerInfo fetched(String json) throws Exception {
        return new BannerInfo(new JSONObject(json));
    }

    @Test
    public void staticBannerIsShownTrackedAndItsClickOpensPubLink() throws Exception {
        // A session must be open for the display and click events to be recorded.
        app.getTracker().startSession("manual");
        BannerInfo info = fetched("{\"type\":\"banner\",\"alid\":\"935\",\"clic\":\"http://www.example.com/offre\"}");
        // the image AdLoader downloads from the "banner" URL
        info.setImage(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888));

        banner.handleEvent(info, listener);
        // Runs the work handleEvent posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        View image = container.findViewById(R.id.static_banner);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, container.findViewById(R.id.dynamic_banner).getVisibility());

        image.performClick();
        // The banner is shown once and then clicked; hidden is never reported.
        assertEquals("[shown, click]", calls.toString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.com/offre", opened.getDataString());
        // The link is opened from the application context, which needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Ends the session so loadSessions reads back the stored events.
        app.getTracker().terminateSession();
        List<String> tracked = new ArrayList<String>();
        for (SessionHelper.Session session : SessionHelper.loadSessions(app)) {
            for (SessionHelper.SessionElement element : session.elements) {
                tracked.add(element.type + ":" + element.key + ":" + element.value);
            }
        }
        // Each entry is type:key:value; both entries are expected for slot 935.
        assertTrue(tracked.toString(), tracked.contains("display_pub:static:935"));
        assertTrue(tracked.toString(), tracked.contains("user_action:clic_pub:935"));
    }

    @Test
    public void telLinkOpensTheDialer() throws Exception {
        BannerInfo info = fetched("{\"type\":\"banner\",\"alid\":\"935\",\"clic\":\"tel:3900\"}");
        info.setImage(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888));
        banner.handleEvent(info, listener);
        shadowOf(Looper.getMainLooper()).idle();

        container.findViewById(R.id.static_banner).performClick();
        // A tel: link is started from the activity as a dial intent and never reaches the
        // listener, so only "shown" is recorded.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3900", dial.getDataString());
        assertEquals("[shown]", calls.toString());
    }

    /** A dynamic banner whose page the local server answers with the given HTML. */
    private BannerInfo dynamicBanner(String html) throws Exception {
        final byte[] page = html.getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back below to build the page URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The length is sent up front, so the response is fixed-length.
                exchange.sendResponseHeaders(200, page.length);
                OutputStream out = exchange.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        server.start();
        return fetched("{\"type\":\"bannerdyn\",\"alid\":\"935\",\"dynamic_html\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/page\",\"clicdyn\":\"http://www.example.com/dyn\"}");
    }

    /** Runs the looper until the fetched page is in the web view. */
    private WebView loadedPage(WebView webView) throws InterruptedException {
        // The page is fetched off the main thread, so this polls in real time for up to 15
        // seconds, running the looper between checks.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(webView).getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return webView;
    }

    @Test
    public void dynamicBannerIsShownWhenItsPageCallsShowWebView() throws Exception {
        banner.handleEvent(dynamicBanner("<html><body><script>window.location = \"/showWebView\";</script></body></html>"), listener);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) container.findViewById(R.id.dynamic_banner);
        // The web view stays INVISIBLE until its page asks to be shown.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // The script's window.location to "/showWebView" is rewritten into a call on the
        // JSInterface bridge before the page is loaded.
        assertTrue(shadowOf(loadedPage(webView)).getLastLoadDataWithBaseURL().data.contains("window.JSInterface.showWebView();"));

        // What the page's script does through the bridge once the page is on screen
        WebPageLoader.JsInterface page = (WebPageLoader.JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
        assertNotNull(page);
        // The test WebView runs no JavaScript, so the bridge method is called directly.
        page.showWebView();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("[shown]", calls.toString());
    }

    @Test
    public void beforeApi17ThePageGetsNoBridge() throws Exception {
        // SDK_INT is forced to 16; the page still loads, but no bridge is added.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        banner.handleEvent(dynamicBanner("<html><body></body></html>"), listener);
        WebView webView = loadedPage((WebView) container.findViewById(R.id.dynamic_banner));
        assertNotNull(shadowOf(webView).getLastLoadDataWithBaseURL());
        assertNull(shadowOf(webView).getJavascriptInterface("JSInterface"));
    }

    @Test
    public void unreachablePageHidesTheBannerOnce() throws Exception {
        // Nothing is expected to answer on port 1, so the page fetch fails.
        banner.handleEvent(fetched("{\"type\":\"bannerdyn\",\"alid\":\"935\",\"dynamic_html\":\"http://127.0.0.1:1/page\"}"), listener);
        // past the five seconds the page has to show itself
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only one "hidden" is reported, however many failures lead to it.
        assertEquals("[shown, hidden]", calls.toString());
    }
}
