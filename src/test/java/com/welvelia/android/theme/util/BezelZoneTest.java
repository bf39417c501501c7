package com.welvelia.android.theme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welvelia.android.navigation.Page;
import com.welvelia.android.theme.bezelswipe.BezelSwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BezelZoneTest {

    private BezelSwipeLayout bezel;

    private final List<Page.PageLevel> zones = new ArrayList<Page.PageLevel>();

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bezel = new BezelSwipeLayout(activity, null);
        bezel.setBehindView(new View(activity));
        bezel.setAboveView(new View(activity));
        // An exact 480 × 800 layout fixes the width that the swipe rules use: half of it is 240.
        bezel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        bezel.layout(0, 0, 480, 800);

        final DisplayZoneManager zoneManager = new DisplayZoneManager();
        // Seeds the zone manager with the starting state, behind hidden.
        zoneManager.setBezelState(bezel.isBehindShown(), false);
        zoneManager.addListener(new DisplayZoneManager.DisplayZoneListener() {
            @Override
            public void onZoneChanged(final Page.PageLevel newZone) {
                zones.add(newZone);
            }
        });
        bezel.addBezelListener(zoneManager);
    }

    private void swipe(final float fromX, final float toX) {
        final long t = SystemClock.uptimeMillis();
        final int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP };
        // Down, midpoint, end, then up at the end: swipe(5, 400) moves through 5, 202.5, 400, 400.
        final float[] xs = { fromX, (fromX + toX) / 2, toX, toX };
        for (int i = 0; i < actions.length; i++) {
            // Events are 10 ms apart at y = 400, with no meta state.
            final MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 400, 0);
            bezel.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void callsShowTheHubOrThePagesAndTellTheZone() {
        assertTrue(bezel.isAboveShown());

        bezel.showBehind();
        assertTrue(bezel.isBehindShown());
        assertFalse(bezel.isAboveShown());

        bezel.showAbove();
        // The second call finds the above view already shown and reports no zone change, so only
        // two zones are recorded.
        bezel.showAbove();
        assertTrue(bezel.isAboveShown());

        assertEquals(2, zones.size());
        assertEquals(Page.PageLevel.HUB, zones.get(0));
        assertEquals(Page.PageLevel.INNER, zones.get(1));
    }

    @Test
    public void edgeSwipeMovesTheBezelOnlyWhileSwipingIsEnabled() {
        // Swiping starts disabled, so even an edge swipe past half does nothing.
        swipe(5, 400);
        assertTrue(bezel.isAboveShown());

        bezel.setSwipeEnabled(true);
        // Not from the edge, or not past half the width: nothing changes.
        swipe(200, 470);
        // From the edge but only 145 px, under the 240 px half.
        swipe(5, 150);
        assertTrue(bezel.isAboveShown());
        assertTrue(zones.isEmpty());

        swipe(5, 400);
        assertTrue(bezel.isBehindShown());

        // Back from the right edge.
        swipe(475, 60);
        assertTrue(bezel.isAboveShown());

        assertEquals(2, zones.size());
        assertEquals(Page.PageLevel.HUB, zones.get(0));
        assertEquals(Page.PageLevel.INNER, zones.get(1));
    }
}
