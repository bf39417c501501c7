/*
 * Runs one activity's page navigation. ViewLoaderImpl keeps the history and turns each navigate
 * call into a VIEW intent. The helper is registered as its IntentHandler and accepts the intent
 * when a registered Page serves the URI path, then posts loadView to its Handler. loadView asks
 * that Page for a view, records its zone (HUB, INNER or OUTER) in the history and puts the view in
 * the bezel's side pane or in the inner or outer animator, using an animation preset chosen from
 * the zone transition. It then updates the per-zone ids and the action bar up indicator, and
 * releases the view it replaced. create, setPageView and onPostCreate must run in that order
 * before loadView, because onPostCreate attaches the layout and finds both animators.
 */
package com.welvelia.android.theme.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvelia.android.navigation.BaseNavigationApplication;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.navigation.pages.base.PageRegistry;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.actionbar.ActionBarHelper;
import com.welvelia.android.theme.activity.ThemedActivity;
import com.welvelia.android.theme.bezelswipe.BezelSwipeLayout;
import com.welvelia.android.theme.widget.SFRViewAnimator;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.util2.ScreenOrientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ViewLoaderHelper implements ViewLoaderImpl.IntentHandler {
    /**
     * Empty when LOG_LEVEL is 0; every log call here and in ActionBarSync is also guarded by a
     * LOG_LEVEL check.
     */
    private static final String TAG = Constants.LOG_LEVEL == 0 ? "" : ViewLoaderHelper.class.getSimpleName();

    // Components
    protected Activity activity;

    /**
     * Holds the side view behind and the page view above; it is only assigned in create, when the
     * bezel layout is inflated.
     */
    protected BezelSwipeLayout bezelLayout;

    /**
     * Null until onPostCreate; loadView dereferences it for OUTER loads and for HUB or INNER loads
     * coming from OUTER.
     */
    protected SFRViewAnimator outerAnimator = null;

    protected ViewLoaderImpl loader;

    /**
     * Null until onPostCreate finds the view with mainViewId; loadView dereferences it for INNER
     * loads.
     */
    protected SFRViewAnimator innerAnimator = null;

    /**
     * Maps view ids to the Page serving them; findPage returns null for an unknown id, which
     * loadView and canHandle check.
     */
    protected PageRegistry controllers = new PageRegistry();

    // State
    protected Page.PageLevel currentZone = null;

    /**
     * The id last loaded into each zone, null until that zone is first loaded; they are only
     * reassigned when loadView actually swaps a view.
     */
    protected String hubViewId = null;

    protected String innerViewId = null;

    /**
     * Cleared by HUB and INNER loads, so it is non-null only while the last swapped view was an
     * outer one.
     */
    protected String outerViewId = null;

    protected boolean bezelActivated = false;

    /**
     * Resource id of the inner animator, resolved through the activity in onPostCreate.
     */
    protected int mainViewId = 0;

    /**
     * Guards onPostCreate; create sets it before returning the helper.
     */
    protected boolean created = false;

    /**
     * Receives the initial bezel state in onPostCreate, bezel events once it is added as a
     * listener, and every zone that loadView switches to.
     */
    protected DisplayZoneManager zoneTracker = new DisplayZoneManager();

    /**
     * mainContent is the inflated root that wraps everything, sideView sits behind in the bezel,
     * and pageView is the activity's own content set through setPageView.
     */
    protected View mainContent;

    protected View sideView;

    protected View pageView;

    // Intent management

    private Handler handler = null;

    /**
     * Builds the helper, inflates the bezel root, puts the side menu behind it and adds an
     * ActionBarSync so the up indicator follows the bezel opening and closing. bezelActivated is
     * set to true just before it is tested, so the bezel branch runs and bezelLayout is non-null
     * when the listener is added.
     */
    public static ViewLoaderHelper create(final ThemedActivity activity) {
        final ViewLoaderHelper helper = new ViewLoaderHelper(activity);
        if (Constants.LOG_LEVEL >= 3) Log.d(TAG, "create");

        helper.created = true;
        helper.bezelActivated = true;
        if (helper.bezelActivated) {
            helper.mainContent = LayoutInflater.from(helper.activity).inflate(
                    ThemeResources.Layout.bezel_main, null);
            helper.bezelLayout = (BezelSwipeLayout)
                    helper.mainContent.findViewById(ThemeResources.Id.bezel_layout);
        } else {
            helper.mainContent = LayoutInflater.from(helper.activity).inflate(
                    ThemeResources.Layout.main, null);
        }
        final int id = ThemeResources.Layout.side_menu;
        // Must come after bezelLayout is assigned, because setBezelContent does nothing while
        // bezelLayout is null.
        helper.setBezelContent(helper.activity.getLayoutInflater().inflate(id, null));
        helper.mainViewId = R.id.main;
        activity.getActionBarHelper().setBehindLayout(
                ThemeResources.Layout.side_menu);

        final ActionBarSync synchro = new ActionBarSync(activity.getActionBarHelper());
        helper.bezelLayout.addBezelListener(synchro);

        return helper;
    }

    /**
     * Throws IllegalArgumentException unless the application is a BaseNavigationApplication. It
     * then creates the loader, subscribes this helper to its intents and installs the loader as
     * the application's navigator, so navigation through the application reaches this helper.
     */
    private ViewLoaderHelper(final ThemedActivity activity) {
        super();
        this.activity = activity.getActivity();
        // Bound to the looper of the thread that builds the helper; handleIntent posts every
        // loadView to it.
        handler = new Handler();

        final Application app = activity.getActivity().getApplication();
        if (!(app instanceof BaseNavigationApplication)) {
            throw new IllegalArgumentException();
        }

        final BaseNavigationApplication navigationApplication = (BaseNavigationApplication) app;
        loader = new ViewLoaderImpl(navigationApplication,
                navigationApplication.getBaseUrl());
        loader.addListener(this);

        navigationApplication.setNavigator(loader);

    }

    /**
     * Appends the view as the last child, displays it, then removes all the older children,
     * leaving only the new one. Example: with two children, index is 2; after addView there are
     * three, child 2 is shown, and removeViews(0, 2) leaves the new view alone at position 0. A
     * view that already has a parent changes nothing apart from a log line.
     */
    private static void performAnimation(final SFRViewAnimator animator, final View view) {
        if (Constants.LOG_LEVEL >= 3)
            Log.d(TAG, "performAnimation parent=" + (view.getParent() != null));

        final int index = animator.getChildCount();
        if (view.getParent() == null) {
            animator.clearDisappearingChildren();
            animator.addView(view);
            animator.setDisplayedChild(index);
            animator.removeViews(0, index);
        } else {
            if (Constants.LOG_LEVEL > 0)
                Log.v(TAG, "performAnimation parent=" + (view.getParent() != null));
        }
    }

    /**
     * Ignored while bezelLayout is null; on HUB loads the hub page's view also becomes sideView
     * through this method.
     */
    private void setBezelContent(final View contentView) {
        if (bezelLayout != null) {
            // Set the content view
            this.sideView = contentView;
            bezelLayout.setBehindView(sideView);
        }
    }

    /**
     * INNER and any other level map to innerViewId. A null level would throw a
     * NullPointerException in the switch, and loadView never passes one.
     */
    private String viewIdForZone(final Page.PageLevel displayZone) {
        String viewId;
        switch (displayZone) {
        case HUB:
            viewId = hubViewId;
            break;
        case OUTER:
            viewId = outerViewId;
            break;
        case INNER:
        default:
            viewId = innerViewId;
            break;

        }

        return viewId;
    }

    /**
     * Lists the ids currently visible. While OUTER is current, only the outer id is listed. With
     * the bezel, the hub id is listed if the behind pane is shown and the inner id if the above
     * pane is shown, possibly both. Entries can be null for a zone that was never loaded.
     */
    private List<String> getActiveViewIds() {
        final List<String> ids = new ArrayList<String>();
        if (currentZone == Page.PageLevel.OUTER) {
            ids.add(outerViewId);
        } else if (bezelActivated) {
            if (bezelLayout.isBehindShown()) {
                ids.add(hubViewId);
            }
            if (bezelLayout.isAboveShown()) {
                ids.add(innerViewId);
            }
        } else {
            ids.add(innerViewId);
        }

        return ids;
    }

    /**
     * Searches only inside mainContent and returns null when it is not inflated yet or holds no
     * such id.
     */
    public View findViewById(final int id) {
        if (Constants.LOG_LEVEL >= 5) {
            Log.v(TAG, "findViewById mainContent=" + (mainContent != null));
        }

        if (mainContent != null) {
            final View resultView = mainContent.findViewById(id);
            if (resultView != null) {
                return resultView;
            }
        }

        return null;
    }

    /**
     * Looks up the Page registered for the id last loaded into the given zone.
     */
    public Page getController(final Page.PageLevel part) {
        final String viewId = viewIdForZone(part);
        return controllers.findPage(viewId);
    }

    /**
     * Moves pageView out of its current parent, fills in a missing background from the theme's
     * windowBackground and places it as the bezel's above view. It then adds mainContent to that
     * same parent, so the bezel now wraps the page. pageView must already be attached, because its
     * old parent receives mainContent.
     */
    public void onPostCreate() {
        if (Constants.LOG_LEVEL >= 3)
            Log.v(TAG, "onPostCreate");
        if (!created) {
            if (Constants.LOG_LEVEL >= 2)
                Log.d(TAG, "onPostCreate not yet setup");
            return;
        }
        // Throws IllegalStateException, with TAG as the message, if setPageView or the side menu
        // setup has not happened.
        if (bezelActivated && (sideView == null || pageView == null)) {
            if (Constants.LOG_LEVEL > 0)
                Log.e(TAG, "onPostCreate no side or main view set yet");
            throw new IllegalStateException(TAG);
        }

        final ViewGroup parent = (ViewGroup) pageView.getParent();
        if (parent != null) {
            parent.removeView(pageView);
        }

        // Resolves the theme's windowBackground resource id (0 if the attribute is unset); the
        // TypedArray must be recycled once read.
        final TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] {
                    android.R.attr.windowBackground
                });
        final int windowBackground = a.getResourceId(0, 0);
        a.recycle();
        if (Constants.LOG_LEVEL >= 4)
            Log.i(TAG, "onPostCreate background=" + (pageView.getBackground() != null));
        if (pageView.getBackground() == null) {
            pageView.setBackgroundResource(windowBackground);
        }

        if (Constants.LOG_LEVEL >= 4)
            Log.i(TAG, "onPostCreate bezelActivated=" + bezelActivated);
        // Gives the tracker its initial state: whether the side pane is showing and whether the
        // device is a tablet, both false without a bezel.
        zoneTracker.setBezelState(bezelActivated ? bezelLayout.isBehindShown() : false,
                bezelActivated ? LayoutUtils.isTablet(activity) : false);
        if (bezelActivated) {
            this.bezelLayout.setAboveView(pageView);
            // Added after the ActionBarSync from create, so both listeners receive the bezel
            // events.
            this.bezelLayout.addBezelListener(zoneTracker);
        } else {
            final ViewGroup mainGroup = (ViewGroup) this.mainContent
                    .findViewById(ThemeResources.Id.main_container);
            mainGroup.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        parent.addView(mainContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Looked up through the activity only after mainContent is attached, since the activity's
        // findViewById searches the attached hierarchy.
        outerAnimator = (SFRViewAnimator) activity.findViewById(ThemeResources.Id.outer_animator);
        final View childAnimator = activity.findViewById(mainViewId);

        if (Constants.LOG_LEVEL >= 4)
            Log.i(TAG, "onPostCreate sfrviewanimator=" + (childAnimator instanceof SFRViewAnimator));
        // Throws IllegalArgumentException when the mainViewId view is missing or is not an
        // SFRViewAnimator.
        if (childAnimator instanceof SFRViewAnimator) {
            innerAnimator = (SFRViewAnimator) childAnimator;
        } else {
            if (Constants.LOG_LEVEL > 0)
                Log.e(TAG, "onPostCreate should be an instance of SFRViewAnimator animator="
                        + childAnimator);
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ignores intents without data. Otherwise the URI path is the view id and the extras, possibly
     * null, are the page data. Posting makes loadView run later on the handler's looper, after
     * navigate has pushed the history entry and returned.
     */
    @Override
    public void handleIntent(final Intent intent) {
        final Bundle data = intent.getExtras();
        final Uri uri = intent.getData();

        if (uri != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadView(uri.getPath(), data);
                }
            });
        }
    }

    /**
     * Must be called before onPostCreate, which throws while pageView is null.
     */
    public void setPageView(final View view) {
        if (Constants.LOG_LEVEL >= 4)
            Log.v(TAG, "setMainContent");
        pageView = view;
    }

    /**
     * Asks the registered Page for a view and tags the history entry with the page's zone. It then
     * works out which old view to release and whether the id is already visible. If the id is not
     * already visible, it swaps the view in with a transition preset, updates the zone ids, the
     * tracker and the up indicator, and releases the replaced view. The bezel open and close
     * requests in the data are applied in every case.
     */
    public void loadView(final String viewId, final Bundle data) {

        if (Constants.LOG_LEVEL >= 3)
            Log.i(TAG, "loadView viewId=" + viewId);
        // Captured before currentZone is updated further down, so every transition decision below
        // compares against the zone that was current before this load.
        final Page.PageLevel from = currentZone;
        final Page controller = controllers.findPage(viewId);
        if (Constants.LOG_LEVEL >= 4)
            Log.v(TAG, "loadView controller=" + (controller != null));
        // With no Page for the id, the application is asked to go back instead, and nothing on
        // screen changes.
        if (controller == null) {
            if (Constants.LOG_LEVEL > 0)
                Log.e(TAG, "loadView failed viewId=" + viewId + " no controller");
            final BaseNavigationApplication app = (BaseNavigationApplication) activity
                    .getApplication();
            app.goBack();
            return;
        }

        final View mainView = controller.createView(viewId, data);
        if (Constants.LOG_LEVEL >= 4)
            Log.v(TAG, "loadView mainView=" + (mainView != null));
        // Returns before setHistoryZone runs, so the history entry pushed by navigate keeps a null
        // zone.
        if (mainView == null) {
            if (Constants.LOG_LEVEL > 0)
                Log.e(TAG, "loadView failed viewId=" + viewId + " no view");
            return;
        }
        if (Constants.LOG_LEVEL >= 5) {
            for (int i = 0; i < loader.history.size(); i++) {
                final ViewLoaderImpl.HistoryEntry entry = loader.history
                        .elementAt(i);
                Log.v(TAG, "loadView historyitem=" + i
                        + " view=" + entry.viewId);
            }
        }

        // Get zone and set in history
        final Page.PageLevel zone = controller.getLevel();
        // Tags the zone-less history entries with this id, so resetHistory can later drop them by
        // zone.
        loader.setHistoryZone(viewId, zone);
        String releaseViewId = null;
        // From OUTER, the outer view is released; from any other zone, the zone's own previous
        // view is released. Examples: INNER to HUB releases the previous hub id, INNER to INNER
        // releases the previous inner id, and OUTER to INNER releases the outer id. The very first
        // load releases the zone's own id, which is still null. OUTER loaded from HUB or INNER
        // releases nothing.
        switch (zone) {
        case INNER:
        case HUB:
            // Coming from another hub or inner zone: release the view of the new zone,
            // otherwise release the view of the zone we come from
            if (from != zone && from != Page.PageLevel.OUTER) {
                releaseViewId = viewIdForZone(zone);
            } else {
                releaseViewId = viewIdForZone(from);
            }
            break;
        case OUTER:
            if (from == zone) {
                // Staying in the outer zone: release its previous view
                releaseViewId = viewIdForZone(from);
            }
            break;
        }

        boolean loadingBack = false;
        boolean showBezelAbove = false;
        boolean showBezelBehind = false;
        // Without a bundle, all three flags stay false.
        if (data != null) {
            loadingBack = data.getBoolean("loading_view_back", false);
            showBezelAbove = data.getBoolean("BZS.SA",
                    false);
            showBezelBehind = data.getBoolean("BZS.SB",
                    false);
        }

        // True when the id is already visible in its zone, using the same visibility rules as
        // getActiveViewIds. Example: while OUTER is current, loading the current outer id again is
        // already. In that case the swap, the id updates, the tracker notification and the release
        // are all skipped.
        final boolean already;
        if (viewId == null) {
            already = false;
        } else {
            if (currentZone == Page.PageLevel.OUTER) {
                already = zone == Page.PageLevel.OUTER && viewId.equals(outerViewId);
            } else if (bezelActivated) {
                boolean shown = false;
                if (bezelLayout.isBehindShown()) {
                    shown |= zone == Page.PageLevel.HUB && viewId.equals(hubViewId);
                }
                if (bezelLayout.isAboveShown()) {
                    shown |= zone == Page.PageLevel.INNER && viewId.equals(innerViewId);
                }
                already = shown;
            } else {
                already = zone == Page.PageLevel.INNER && viewId.equals(innerViewId);
            }
        }

        if (already) {
            // same value
            if (Constants.LOG_LEVEL >= 2)
                Log.i(TAG, "loadView already viewId=" + viewId + " displayzone=" + from);
        } else {
            if (Constants.LOG_LEVEL >= 3)
                Log.d(TAG, "performViewChange to=" + zone.name() + " from="
                        + (from != null ? from.name() : null) + " loadback=" + loadingBack
                        + " showAbove=" + showBezelAbove);

            if (bezelActivated) {
                bezelLayout.setVisibility(View.VISIBLE);
            }

            // Show the new view in the animator
            // Animation presets: 0 none, 1 forward, 2 when going back
            switch (zone) {
            // The hub view becomes the side content, and the bezel is told its behind content
            // changed if that pane is showing; coming from OUTER, the outer animator fades out.
            case HUB:
                setBezelContent(mainView);

                if (bezelActivated && bezelLayout.isBehindShown()) {
                    bezelLayout.onBehindContentChanged();
                }
                if (from != null) {
                    // Manage the direction of the transition animation
                    switch (from) {
                    case INNER:
                    case HUB:
                        break;
                    case OUTER:
                        innerAnimator.setAnimationPreset(0);
                        outerAnimator.startAnimation(outerAnimator.getFadeOutAnimation());
                        break;
                    }
                }
                break;
            case INNER:
                if (from != null) {
                    // Manage the direction of the transition animation
                    switch (from) {
                    case HUB:
                        innerAnimator.setAnimationPreset(0);
                        break;
                    case INNER:
                        // The first inner view, opened with a request to show the above pane and a
                        // single history entry, appears without a slide.
                        if (showBezelAbove && loader.history.size() == 1) {
                            innerAnimator.setAnimationPreset(0);
                            break;
                        }
                        if (loadingBack) {
                            innerAnimator.setAnimationPreset(2);
                        } else {
                            innerAnimator.setAnimationPreset(1);
                        }
                        break;
                    case OUTER:
                        innerAnimator.setAnimationPreset(0);
                        outerAnimator.startAnimation(outerAnimator.getFadeOutAnimation());
                        break;
                    }
                }
                // Runs after the preset is chosen, so the swap uses that animation.
                performAnimation(innerAnimator, mainView);
                break;
            case OUTER:
                if (from != null) {
                    // Manage the direction of the transition animation
                    switch (from) {
                    // From HUB or INNER, the outer animator gets the new view without a slide and
                    // then fades in over the content beneath.
                    case HUB:
                    case INNER:
                        outerAnimator.setAnimationPreset(0);
                        performAnimation(outerAnimator, mainView);
                        outerAnimator.setVisibility(View.VISIBLE);
                        outerAnimator.startAnimation(outerAnimator.getFadeInAnimation());
                        break;
                    case OUTER:
                        // Outer to outer uses the back preset when going back and the forward
                        // preset otherwise.
                        if (loadingBack) {
                            outerAnimator
                                    .setAnimationPreset(2);
                        } else {
                            outerAnimator.setAnimationPreset(1);
                        }
                        outerAnimator.setVisibility(View.VISIBLE);
                        performAnimation(outerAnimator, mainView);
                        break;
                    }
                } else {
                    outerAnimator.setAnimationPreset(0);
                    performAnimation(outerAnimator, mainView);
                    outerAnimator.setVisibility(View.VISIBLE);
                    outerAnimator.startAnimation(outerAnimator.getFadeInAnimation());
                }
                break;
            }

            currentZone = zone;
            if (Constants.LOG_LEVEL >= 4)
                Log.i(TAG, "loadView viewId=" + viewId + " currentzone=" + zone.name());

            switch (zone) {
            // Besides recording the hub id, the id is passed to the application's removeIfTop.
            // Clearing outerViewId here and for INNER means no outer view is counted as current
            // any more.
            case HUB:
                final BaseNavigationApplication app = (BaseNavigationApplication) activity
                        .getApplication();
                app.removeIfTop(viewId);
                hubViewId = viewId;
                outerViewId = null;
                break;
            case INNER:
                innerViewId = viewId;
                outerViewId = null;
                break;
            case OUTER:
                outerViewId = viewId;
                break;
            }
            zoneTracker.notifyZone(zone);

            // Update the action bar indicator from the bezel state and the history
            if (activity instanceof ThemedActivity) {
                if (Constants.LOG_LEVEL >= 4)
                    Log.i(TAG, "loadView bezelactivated=" + bezelActivated);
                // With swipe enabled, the indicator is hidden only while the side pane is shown
                // and history has at most one entry. Example: behind shown with history size 1
                // gives false, and behind hidden gives true. Without swipe, it is shown only when
                // history holds more than one entry.
                if (bezelActivated && bezelLayout.isSwipeEnabled()) {
                    if (Constants.LOG_LEVEL >= 4)
                        Log.i(TAG, "loadView behind=" + bezelLayout.isBehindShown() + " history=" + loader.history.size() + " zone=" + zone + " result=" + ((!bezelLayout.isBehindShown() || zone == Page.PageLevel.OUTER) && loader.history.size() > 1));
                    ((ThemedActivity)activity).getActionBarHelper()
                            .getHomeButton().setUpIndicatorShown(!bezelLayout.isBehindShown() || loader.history.size() > 1);
                } else {
                    if (Constants.LOG_LEVEL >= 4)
                        Log.i(TAG, "loadView history=" + loader.history.size());
                    ((ThemedActivity)activity).getActionBarHelper().getHomeButton()
                            .setUpIndicatorShown(loader.history.size() > 1);
                }
            }

            // Release the view that is no longer displayed
            if (Constants.LOG_LEVEL >= 4)
                Log.i(TAG, "loadView releaseviewid=" + releaseViewId);
            // The controller of the view being replaced is called with its old id; a view loaded again
            // in its own zone replaces nothing.
            if (releaseViewId != null && !releaseViewId.equals(viewId)) {
                controllers.findPage(releaseViewId).release(releaseViewId);
            }

        }

        if (Constants.LOG_LEVEL >= 4)
            Log.i(TAG, "loadView mBezelActivated=" + bezelActivated + " data=" + (data != null) + " loadback=" + loadingBack
                    + " showAbove=" + showBezelAbove + " showBehind=" + showBezelBehind);
        // Applied even when the view was already shown, but never for back loads; a request to
        // show the above pane wins over one to show the behind pane.
        if (bezelActivated && data != null && !loadingBack) {
            if (showBezelAbove) {
                openBezel();
            } else if (showBezelBehind) {
                closeBezel();                
            }
        }
    }

    /**
     * Does nothing without a bezel.
     */
    public void setBezelEnabled(boolean active) {
        if (bezelActivated) {
            bezelLayout.setSwipeEnabled(active);
        }
    }

    public void registerControllers(final Page... controller) {
        controllers.register(controller);
    }

    /**
     * Handles only the back key, and only its first press: a repeated back key event and any other
     * key return false.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final List<String> viewIds;
        if (Constants.LOG_LEVEL >= 3)
            Log.d(TAG, "onKeyDown keyCode=" + keyCode);

        viewIds = getActiveViewIds();
        for (final String id : viewIds) {
            controllers.findPage(id);
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getRepeatCount() == 0) {
                return performBackAction();
            }
            break;
        }
        return false;
    }

    // Activity lifecycle management

    public void pauseControllers() {
        // Collects pages already paused, so a Page that appears more than once in values() gets
        // onPause only once (contains compares with equals).
        final List<Page> pausedControllers = new ArrayList<Page>();
        final Collection<Page> items = controllers.values();
        final Iterator<Page> iterator = items.iterator();
        while (iterator.hasNext()) {
            final Page controller = iterator.next();
            if (!pausedControllers.contains(controller)) {
                pausedControllers.add(controller);
                controller.onPause();
            }
            if (iterator.hasNext()) {
                continue;
            }
        }
    }

    public void resetHistory(final Page.PageLevel emptyZoneLevel) {
        loader.resetHistory(emptyZoneLevel);
    }

    /**
     * True only when the intent has data and a Page is registered for its path; ViewLoaderImpl
     * asks this before handing over the intent.
     */
    @Override
    public boolean canHandle(final Intent intent) {
        final Uri uri = intent.getData();
        return uri != null && controllers.findPage(uri.getPath()) != null;
    }

    /**
     * Detaching while paused means navigate finds no handler for this helper and starts an
     * activity instead; onResume subscribes again.
     */
    public void onPause() {
        if (Constants.LOG_LEVEL >= 3)
            Log.v(TAG, "onPause");
        if (loader != null) {
            loader.removeListener(this);
        }
    }

    public void onResume() {
        if (Constants.LOG_LEVEL >= 3)
            Log.v(TAG, "onResume");
        if (loader != null) {
            loader.addListener(this);
        }
    }

    public void resumeControllers() {
        if (Constants.LOG_LEVEL >= 3)
            Log.v(TAG, "resumeControllers");
        // Same de-duplication as pauseControllers, here calling onResume once per distinct Page.
        final List<Page> controllersToClean = new ArrayList<Page>();
        final Collection<Page> items = controllers.values();
        final Iterator<Page> iterator = items.iterator();
        while (iterator.hasNext()) {
            final Page controller = iterator.next();
            if (!controllersToClean.contains(controller)) {
                controllersToClean.add(controller);
                controller.onResume();
            }
            if (iterator.hasNext()) {
                continue;
            }
        }
    }

    public void onConfigurationChanged() {
        if (Constants.LOG_LEVEL >= 3)
            Log.i(TAG, "onConfigurationChanged hub=" + hubViewId + " inner=" + innerViewId + " outer=" + outerViewId);

        ScreenOrientation.isPortrait(activity);
        // Refresh all shown views
        if (hubViewId != null) {
            controllers.findPage(hubViewId);
        }
        if (innerViewId != null) {
            controllers.findPage(innerViewId);
        }
        if (outerViewId != null) {
            controllers.findPage(outerViewId);
        }
    }

    public void preloadActiveViews() {
        if (Constants.LOG_LEVEL >= 3) Log.d(TAG, "preloadActiveViews");
        final List<String> viewIds = getActiveViewIds();
        for (final String id : viewIds) {
            controllers.findPage(id);
        }
    }

    /**
     * Delegates teardown of every registered Page to the registry.
     */
    public void releaseControllers() {
        if (Constants.LOG_LEVEL >= 3)
            Log.v(TAG, "releaseControllers");
        controllers.destroyAll();
    }

    /**
     * Uses the same rules as getActiveViewIds but returns a single id: when both bezel panes are
     * shown the inner id wins because it is checked last, and null is returned when neither is
     * shown.
     */
    public String getCurrentPath() {
        String currentViewId = null;
        if (currentZone == Page.PageLevel.OUTER) {
            currentViewId = outerViewId;
        } else if (bezelActivated) {
            if (bezelLayout.isBehindShown()) {
                currentViewId = hubViewId;
            }
            if (bezelLayout.isAboveShown()) {
                currentViewId = innerViewId;
            }
        } else {
            currentViewId = innerViewId;
        }
        return currentViewId;
    }

    /**
     * Shows the above pane, where the page view lives; does nothing without a bezel.
     */
    public void openBezel() {
        if (bezelActivated) {
            bezelLayout.showAbove();
        }
    }

    /**
     * Shows the behind pane, where the side view lives; does nothing without a bezel.
     */
    public void closeBezel() {
        if (bezelActivated) {
            bezelLayout.showBehind();
        }
    }

    /**
     * With swipe enabled, there are three cases. Outside OUTER, with the page showing and at most
     * one history entry, the side pane is revealed and the key is consumed. With only the side
     * pane showing outside OUTER, it returns false so the caller handles back. Otherwise, and
     * always without swipe, the application's goBack decides.
     */
    public boolean performBackAction() {
        if (Constants.LOG_LEVEL >= 4)
            Log.i(TAG, "performBackAction mBezelActivated=" + bezelActivated);

        final BaseNavigationApplication app = (BaseNavigationApplication) activity
                .getApplication();
        if (bezelActivated && bezelLayout.isSwipeEnabled()) {
            if (Constants.LOG_LEVEL >= 4)
                Log.i(TAG, "performBackAction behind=" + bezelLayout.isBehindShown() + " historysize=" + loader.history.size());

            if (currentZone != Page.PageLevel.OUTER && !bezelLayout.isBehindShown() && loader.history.size() <= 1) {
                bezelLayout.showBehind();
                return true;
            } else if (bezelLayout.isBehindShown() && currentZone != Page.PageLevel.OUTER && !bezelLayout.isAboveShown()) {
                return false;
            } else {
                return app.goBack();
            }
        } else {
            return app.goBack();
        }
    }

    public DisplayZoneManager getDisplayZoneManager() {
        return zoneTracker;
    }

    /**
     * Synch the action bar with the opening / closing events triggered by the
     * bezel.
     */
    public static final class ActionBarSync implements
            BezelSwipeLayout.BezelListener {
        final private ActionBarHelper actionBar;

        /**
         * Constructor.
         * 
         * @param actionBar
         */
        public ActionBarSync(final ActionBarHelper actionBar) {
            this.actionBar = actionBar;
        }

        /**
         * The up indicator is hidden when the bezel reports it was hidden and shown when it
         * reports it was shown; loadView later sets the indicator again from its own rules.
         */
        @Override
        public void onBezelHidden() {
            if (Constants.LOG_LEVEL >= 4)
                Log.v(TAG, "onBezelHidden");
            this.actionBar.getHomeButton().setUpIndicatorShown(false);

        }

        @Override
        public void onBezelShown() {
            if (Constants.LOG_LEVEL >= 4)
                Log.v(TAG, "onBezelShown");
            this.actionBar.getHomeButton().setUpIndicatorShown(true);
        }
    }

}
