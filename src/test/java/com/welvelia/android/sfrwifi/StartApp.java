package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import geowifi.GeoWiFiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app as the launcher does and shows what the user sees once the hub is up: runs the
 * LAUNCHER activity of the manifest, follows the activity it starts, runs the looper, the start-up
 * chain and the services the app starts until the hub shows, prints the texts on screen and saves a
 * screenshot in target/start-hub.png. The stand-in GeoWiFi server runs meanwhile and the app is pointed at it.
 * Run with: mvn -B -q test -Dtest=StartApp (surefire does not pick this class by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * Keeps one controller per service class, so that a second start reaches the same instance, as
	 * on a device.
	 */
	private static final Map<Class<? extends Service>, ServiceController<? extends Service>> RUNNING =
			new HashMap<Class<? extends Service>, ServiceController<? extends Service>>();

	/**
	 * Start ids keep rising across every start of every service.
	 */
	private static int startId = 0;

	@Test
	public void start() throws Exception {
		// Port 0 lets the server pick a free port. The property points the app at the URL it
		// returns, and must be set before the activities start.
		System.setProperty("sfrwifi.geowifi.url", GeoWiFiServer.start(0));
		try {
			final Application app = RuntimeEnvironment.getApplication();
			// The launcher starts the activity that the manifest marks MAIN/LAUNCHER.
			final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The class is taken from the manifest's intent rather than named here.
			final Activity start = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			System.out.println("launcher -> " + start.getClass().getSimpleName());

			// It starts the main activity, which runs the start-up chain.
			final Intent next = shadowOf(start).getNextStartedActivity();
			final Activity main = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("started -> " + main.getClass().getSimpleName());

			// Waits at most 60 s, in 50 ms steps.
			final long end = System.currentTimeMillis() + 60000;
			while (!HubStarter.hubShown((SFRWiFiMain) main) && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			// The system runs the services the app starts (the hub starts the hotspot service).
			for (int i = 0; i < 40; i++) {
				final Intent service = shadowOf(app).getNextStartedService();
				if (service != null) {
					System.out.println("service -> " + service.getComponent().getShortClassName() + " " + service.getAction());
					startService(service);
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println(HubStarter.hubShown((SFRWiFiMain) main) ? "hub shown" : "hub NOT shown");
			System.out.println("title: " + main.getActionBar().getTitle());

			System.out.println("--- texts on screen ---");
			final View root = main.getWindow().getDecorView();
			printTexts(root);
			final Dialog dialog = ShadowDialog.getLatestDialog();
			// There may be no dialog at all, in which case getLatestDialog returns null.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("--- dialog ---");
				printTexts(dialog.getWindow().getDecorView());
			}

			// The size comes from the qualifiers: 360 x 640 dp at xhdpi, a factor of 2, gives 720
			// x 1280 px. NATIVE graphics mode is what makes draw() paint real pixels.
			final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			final File png = new File("target/start-hub.png");
			// Creates target/ if it is missing.
			png.getParentFile().mkdirs();
			final FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + png.getAbsolutePath());
			// Asserted last, so the texts and the screenshot are saved even when the hub does not
			// show.
			assertTrue("the hub shows", HubStarter.hubShown((SFRWiFiMain) main));
		} finally {
			// The server is stopped even when the test fails.
			GeoWiFiServer.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) throws ClassNotFoundException {
		final Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		// The first start of a class creates the service, and later starts reuse it.
		final ServiceController<? extends Service> controller = RUNNING.containsKey(type)
				? RUNNING.get(type) : Robolectric.buildService(type, intent).create();
		RUNNING.put(type, controller);
		// withIntent sets the intent the service sees for this command.
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			final CharSequence text = ((TextView) view).getText();
			// Texts that are empty or only blanks are skipped.
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
