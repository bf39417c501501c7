/*
 * Runs one step of app start-up that contacts the init server and turns its check result into a
 * CompatibilityState, then fires events that ask the user to upgrade, report a black or grey
 * listed device, or report a wrong clock. When a user answer is needed, execute sets dialogShown
 * and calls awaitSignal at its end. The answer comes back through handleEvent as one of the dialog
 * ModuleNames, which either calls signalAll to let start-up go on or fires upgradeStopEvent. Along
 * the way it stores the server's related-apps list in shared preferences, with icons cached as PNG
 * files in the app files dir. setAppManager must run before execute because it opens those
 * preferences, and initialize must run before execute and handleEvent because both read state.
 */
package com.welvelia.android.applicationmanager.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.EventName;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleException;
import com.welvelia.android.appmanager.module.ModuleListener;
import com.welvelia.android.appmanager.module.ModuleName;
import com.welvelia.android.appmanager.module.ModuleResult;
import com.welvelia.android.appmanager.module.ModuleResult.ResultCode;
import com.welvelia.android.appmanager.util.AppManagerPreferences;
import com.welvelia.android.drawable.DensityBitmapHelper;
import com.welvelia.android.compat.storage.PreferencesCommitter;
import com.welvelia.android.identity.Prefs;
import com.welvelia.android.h.initapp.InitAppManager;
import com.welvelia.android.appinit.model.AppItem;
import com.welvelia.android.appinit.model.InitResponse;
import com.welvelia.android.appinit.model.InitResponse.AppEntry;
import com.welvelia.android.appinit.model.InitResponse.CheckResult;
import com.welvelia.android.appinit.model.InitResponse.Poll;
import com.welvelia.android.appinit.model.MessagesHolder;
import com.welvelia.android.appinit.model.ParamsHolder;
import com.welvelia.android.appinit.parser.InitAppV2Handler;
import com.welvelia.android.alert.prefs.SeaPreferences;
import com.welvelia.android.alert.prefs.AlertEvents.AppInitEvent;
import com.welvelia.android.ads.AdServiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * EventNames are fired to listeners; ModuleNames are the dialog answers that come back into
 * handleEvent, where they are matched by reference (==), so callers must pass these exact
 * instances.
 */
public class AppManagerCompatibilityModule extends Module {

    /**
     * Fired with the absolute server-minus-device timestamp difference when it exceeds 600.
     */
    public static final EventName badTimeEvent = new EventName("BAD_TIME");

    /**
     * Fired with getAppManager().isActive() once the server answer was read successfully.
     */
    public static final EventName communicationOkEvent = new EventName("COMMUNICATION_WITH_SERVER_COMPLETED_OK");

    /**
     * Fired from handleInitFailure with isActive(), whether the server was unreachable or
     * processing threw.
     */
    public static final EventName communicationKoEvent = new EventName("COMMUNICATION_WITH_SERVER_COMPLETED_KO");

    /**
     * Carries a ParamsHolder with the server's config parameters, only when that list is
     * non-empty.
     */
    public static final EventName configurationReceivedEvent = new EventName("CONFIGURATION_DATA_RECEIVED");

    /**
     * Carries a MessagesHolder once the messages document at the server-given URL was parsed.
     */
    public static final EventName messagesReceivedEvent = new EventName("MESSAGES_RECEIVED");

    /**
     * Fired with the server message and isActive() when the action is NOT_COMPATIBLE; sets
     * dialogShown.
     */
    public static final EventName deviceBlackListEvent = new EventName("DEVICE_IN_BLACK_LIST");

    /**
     * Fired for SHOULD_WORK only while the manager is active; sets dialogShown.
     */
    public static final EventName deviceGreyListEvent = new EventName("DEVICE_IN_GREY_LIST");

    /**
     * Fired with the MUST_UPGRADE message; execute then waits for an answer.
     */
    public static final EventName newVersionMandatoryEvent = new EventName("NEW_VERSION_MANDATORY");

    /**
     * Fired for SHOULD_UPGRADE only when AppManagerPreferences.shouldShowPopup accepts the
     * server's interaction text.
     */
    public static final EventName newVersionOptionalEvent = new EventName("NEW_VERSION_OPTIONAL");

    /**
     * Fired only when the user declines an optional upgrade, just before signalAll.
     */
    public static final EventName upgradeContinueEvent = new EventName("UPGRADE_CONTINUE_EXECUTION");

    /**
     * Fired with a null argument array whenever an answer means start-up must stop.
     */
    public static final EventName upgradeStopEvent = new EventName("UPGRADE_STOP_EXECUTION");

    /**
     * Has no branch of its own in handleEvent; it falls into the final else, which calls
     * signalAll.
     */
    public static final ModuleName badTimeContinueDialog = new ModuleName("BAD_TIME_BUT_DON_T_CARE_AND_CONTINUE");

    /**
     * Both positive upgrade answers open state.upgradeUrl and then stop start-up.
     */
    public static final ModuleName upgradeMandatoryPositiveDialog = new ModuleName("DIALOG_TYPE_UPGRADE_MANDATORY_POSITIVE");

    /**
     * Negative mandatory answer: marks the app blocked and stops, same as the black-list answer.
     */
    public static final ModuleName upgradeMandatoryNegativeDialog = new ModuleName("DIALOG_TYPE_UPGRADE_MANDATORY_NEGATIVE");

    public static final ModuleName upgradeOptionalPositiveDialog = new ModuleName("DIALOG_TYPE_UPGRADE_OPTIONAL_POSITIVE");

    /**
     * The only answer that clears the blocked flag and fires upgradeContinueEvent.
     */
    public static final ModuleName upgradeOptionalNegativeDialog = new ModuleName("DIALOG_TYPE_UPGRADE_OPTIONAL_NEGATIVE");

    public static final ModuleName blackListedNegativeDialog = new ModuleName("DIALOG_TYPE_BLACK_LISTED_NEGATIVE");

    /**
     * Grey-list acceptance enables persisted state and then goes through the upgrade check.
     */
    public static final ModuleName greyListedUsagePositiveDialog = new ModuleName("DIALOG_TYPE_GREY_LISTED_USAGE_POSITIVE");

    /**
     * Grey-list refusal disables login and stops.
     */
    public static final ModuleName greyListedUsageNegativeDialog = new ModuleName("DIALOG_TYPE_GREY_LISTED_USAGE_NEGATIVE");

    /**
     * Indique qu'une icône par défaut a été utilisée.
     */
    private boolean defaultIconUsed = false;

    /**
     * When true, server app entries whose scheme contains "_excluded_" are left out of the stored
     * app list.
     */
    private static boolean filterExcluded = true;

    /**
     * Null until initialize; execute and handleEvent dereference it without a null check.
     */
    private CompatibilityState state = null;

    /**
     * Set only after the server answer was handled successfully; getResult reports OK from it
     * alone.
     */
    private boolean completed = false;

    /**
     * Set whenever an event that expects a user answer was fired; makes execute call awaitSignal
     * before returning.
     */
    private boolean dialogShown = false;

    /**
     * Result of connectWithOptions; also gates the app-list reload and the icon refresh pass.
     */
    private boolean serverReached = false;

    /**
     * False when the clock difference is over 600 and the server sent a non-zero timestamp.
     */
    private boolean timeValid;

    /**
     * Server timestamp minus device timestamp from the init response; also saved through
     * SeaPreferences.
     */
    private long timeDifference;

    /**
     * Same preferences file that loadStoredApps reads; assigned in setAppManager and written by
     * saveApps.
     */
    private SharedPreferences preferences;

    /**
     * Passed as is to connectWithOptions.
     */
    private final boolean allowOffline = false;

    /**
     * Activer cette option pour ignorer le résultat du serveur d'INIT.
     */
    private final boolean skipServerCheck = false;

    /**
     * Passed as is to connectWithOptions.
     */
    private final boolean checkCompatibility = true;

    /**
     * Activer cette option pour charger la liste des applications.
     */
    private final boolean loadAppList = true;

    /**
     * Activer cette option pour effectuer le contrôle de la date.
     */
    private final boolean checkTime = true;

    /**
     * Si désactivée, un échec de communication bloque la suite de l'initialisation.
     */
    private final boolean allowOfflineUpgrade = true;

    /**
     * Registers under the compatibility-and-version module id with the caller's name prefix and
     * listener.
     */
    public AppManagerCompatibilityModule(final String namePrefix,
                                         final ModuleListener moduleListener) {
        super(ModuleId.APP_MANAGER_COMPATIBILITY_AND_VERSION_MODULE, 2,
                namePrefix, moduleListener);
    }

    /**
     * Returns the icon for a cached file name: when the file is missing or is the shared default
     * name, it downloads from url (if given), scales it for screen density, caches it and wraps
     * it; otherwise it decodes the cached file. Any failure or null result gives the system
     * default app icon, sets defaultIconUsed and writes default.png once. Example: execute calls
     * it with url null for "app.png" not yet cached, so icon stays null, the finally block
     * supplies the default and the flag triggers the later refresh pass.
     */
    private Drawable loadIcon(String file, String url) {
        Drawable icon = null;
        String iconPath = iconPath(file);
        try {
            // A file named default.png is never trusted as the real icon, so an app whose URL gave
            // that fallback name is fetched again.
            if (iconPath.endsWith("default.png") || !new File(iconPath).exists()) {
                if (url != null) {
                    Bitmap bitmap = this.getAppManager().getWebService().loadBitmap(url);
                    if (bitmap != null) {
                        bitmap = DensityBitmapHelper.scaleBitmap(getAppManager().getContext().getResources(), bitmap);
                        // The scaled bitmap is saved before wrapping, so the next call finds the
                        // file and takes the decode branch.
                        saveIcon(file, bitmap);
                        icon = DensityBitmapHelper.createDrawable(getAppManager().getContext().getResources(), bitmap);
                    }
                }
            } else {
                icon = DensityBitmapHelper.createDrawableFromPath(getAppManager().getContext().getResources(), iconPath);
            }
        } catch (final AdServiceException e) {
            defaultIconUsed = true;
            icon = getAppManager().getContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            String defaultIconFilename = iconPath("default.png");
            if (!new File(defaultIconFilename).exists()) {
                Bitmap myBitmap = BitmapFactory.decodeResource(getAppManager().getContext().getResources(), android.R.drawable.sym_def_app_icon);
                try {
                    saveIcon("default.png", myBitmap);
                } catch (Exception ex) {
                    // On ignore les erreurs
                }
            }
        } catch (final Exception e) {
            defaultIconUsed = true;
            icon = getAppManager().getContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            String defaultIconFilename = iconPath("default.png");
            if (!new File(defaultIconFilename).exists()) {
                Bitmap myBitmap = BitmapFactory.decodeResource(getAppManager().getContext().getResources(), android.R.drawable.sym_def_app_icon);
                try {
                    saveIcon("default.png", myBitmap);
                } catch (Exception ex) {
                    // On ignore les erreurs
                }
            }
        } finally {
            // Also covers the no-exception cases where nothing was loaded, such as a null url or a
            // null bitmap.
            if (icon == null) {
                defaultIconUsed = true;
                icon = getAppManager().getContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                String defaultIconFilename = iconPath("default.png");
                if (!new File(defaultIconFilename).exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeResource(getAppManager().getContext().getResources(), android.R.drawable.sym_def_app_icon);
                    try {
                        saveIcon("default.png", myBitmap);
                    } catch (Exception ex) {
                        // On ignore les erreurs
                    }
                }
            }
        }
        return icon;
    }

    private static String fileNameFromUrl(String url) {
        String result = "default.png";
        if (url != null) {
            try {
                URL uri = new URL(url);
                // A URL whose path ends in "/" splits with no trailing empty entry, so the last
                // real segment is taken. For a bare host or a root path the result is an empty
                // name.
                String[] parts = uri.getFile().split("/");
                result = parts.length > 0 ? parts[parts.length - 1] : "";
            } catch (MalformedURLException e) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Rebuilds the app list from the stored preferences, one CSV value per entry, skipping values
     * that fail to parse or give null. Returns an empty list, never null, for a null context or
     * empty store; order follows the map's iteration, not any stored order field.
     */
    public static ArrayList<AppItem> loadStoredApps(Context c) {
        ArrayList<AppItem> apps = new ArrayList<AppItem>();
        if (c != null) {
            SharedPreferences preferences = c.getSharedPreferences(
                    "com.welvelia.android.applicationmanager.applicationdatatask", Context.MODE_PRIVATE);
            if (preferences != null) {
                Map<String, ?> map = preferences.getAll();
                if (map != null && !map.isEmpty()) {
                    for (Object o : map.values()) {
                        AppItem item = null;
                        try {
                            item = AppItem.fromCsv(c, String.valueOf(o));
                            if (item != null) {
                                apps.add(item);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
        }
        return apps;
    }

    /**
     * Reloads each app's icon with its own icon URL, so missing cached files are downloaded this
     * time. The list is changed in place and returned; a null or empty list yields null, which
     * saveApps then ignores.
     */
    private ArrayList<AppItem> refreshIcons(ArrayList<AppItem> apps) {
        ArrayList<AppItem> result = apps;
        if (apps == null || apps.size() == 0) {
            result = null;
        } else {
            for (int i = 0; i < apps.size(); i++) {
                AppItem app = apps.get(i);
                String file = fileNameFromUrl(app.getIconUrl());
                Drawable icon = loadIcon(file, app.getIconUrl());
                app.setIcon(icon);
            }
        }
        return result;
    }

    /**
     * Writes the bitmap as PNG at quality 100 into the app-private files dir under the given name;
     * openFileOutput rejects names that contain a path separator. Returns true only after compress
     * ran; errors propagate to the caller after the stream is closed.
     */
    private boolean saveIcon(String file, Bitmap bitmap) throws Exception {
        FileOutputStream fos = null;
        boolean result = false;

        try {
            fos = getAppManager().getContext().openFileOutput(file, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            result = true;
        } catch (FileNotFoundException fe) {
            throw fe;
        } catch (Exception e) {
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        return result;
    }

    /**
     * Absolute path of a file in the app files dir, the same place openFileOutput writes to.
     */
    private String iconPath(String file) {
        return getAppManager().getContext()
                .getFilesDir() + "/" + file;
    }

    @SuppressLint("CommitPrefEdits")
	private void saveApps(ArrayList<AppItem> apps) {
        if ((apps == null) || (apps.size() == 0)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();

        for (int i = 0; i < apps.size(); i++) {
            AppItem item = apps.get(i);
            editor.putString(item.getAppId(), item.toCsv());
        }

        PreferencesCommitter.commitPreferences(editor);
    }

    /**
     * Gérer le résultat de l'état de la version courant
     */
    private void handleUpgradeState() {
        // Mandatory upgrade always asks the user; optional upgrade asks only when shouldShowPopup
        // allows it. Where no event is fired on the upgrade path, dialogShown stays false and
        // execute does not wait.
        if (state.upgradeNeeded) {
            if (state.upgradeMandatory) {
                if (getAppManager().getContext() instanceof Activity) {
                    getAppManager().getTracker().trackEvent("init_app_v2", "success", newVersionMandatoryEvent.toString());
                }
                // The answer arrives later in handleEvent as one of the upgrade dialog
                // ModuleNames.
                fireEvent(newVersionMandatoryEvent, state.mandatoryMessage, getAppManager().isActive());
                dialogShown = true;
            } else {
                if (getAppManager().getContext() instanceof Activity) {
                    getAppManager().getTracker().trackEvent("init_app_v2", "success", newVersionOptionalEvent.toString());
                }
                String text = state.optionalDialogText;
                // The server's countInteraction text decides, together with the popup counter that
                // the optional-negative answer increments.
                if (AppManagerPreferences.shouldShowPopup(getAppManager().getContext(), text ) ) {
                    fireEvent(newVersionOptionalEvent, state.optionalMessage, getAppManager().isActive());
                    dialogShown = true;
                }
            }
        } else {
            // Laisse passer !
            Prefs.putBoolean(getAppManager().getContext(), "com.welvelia.android.applicationmanageris.application.blocked", false);
            // Tracking only runs when the manager's context is an Activity.
            if (getAppManager().getContext() instanceof Activity) {
                getAppManager().getTracker().trackEvent("init_app_v2", "success", null);
            }
            // No upgrade needed: releases any thread waiting on this module.
            signalAll();
        }
    }

    /**
     * Gérer les erreurs lors de la communication avec le serveur Init
     */
    private void handleInitFailure() {
        // Tracks the failure only when the context is an Activity; the Application check applies
        // to its getApplication result.
        if (getAppManager().getContext() instanceof Activity) {
            Application appCtx = ((Activity) getAppManager().getContext()).getApplication();
            if (appCtx instanceof Application) {
                getAppManager().getTracker().trackEvent("init_app_v2", "failure", communicationKoEvent.toString());
            }
        }

        // Déclencher un événement contenant l'état de l'application courante
        fireEvent(communicationKoEvent, getAppManager().isActive());

        // Sets dialogShown only when the manager is active and allowOfflineUpgrade is off, so that
        // start-up waits at the end of execute.
        if (getAppManager().isActive() && !allowOfflineUpgrade) {
            // Bloquer le reste de l'initialisation de l'application !
            dialogShown = true;
        }
    }

    /**
     * Indiquer l'arrêt de l'initialisation de l'application.
     */
    private void notifyUpgradeStop() {
        // Distribuer un signal à tous les gestionnaires !
        fireEvent(upgradeStopEvent, (Object[]) null);
    }

    @Override
    public final void setAppManager(final ApplicationManager appManager) {
        super.setAppManager(appManager);

        // Charger la liste persistée des applications SFR associées
        preferences = getAppManager().getContext().getSharedPreferences(
                "com.welvelia.android.applicationmanager.applicationdatatask", Context.MODE_PRIVATE);
    }

    @Override
    public final void handleEvent(final ModuleName moduleName, final Object... args) {
        final Context appCtx = getAppManager().getContext();
        super.handleEvent(moduleName, args);
        if ((moduleName == upgradeMandatoryPositiveDialog) || (moduleName == upgradeOptionalPositiveDialog)) {

            // Marks the app as blocked before leaving for the store page.
            Prefs.putBoolean(appCtx, "com.welvelia.android.applicationmanageris.application.blocked", true);
            // Ouvrir l'url dans un navigateur et arrêtez l'application.
            try {
                // A null or unparsable upgradeUrl, or no activity to handle it, throws here and is
                // ignored; the stop event is fired anyway.
                Uri uri = Uri.parse(state.upgradeUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is needed because the manager's context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getAppManager().getContext().startActivity(intent);
            } catch (Exception e) {
                // Ignore
            }

            notifyUpgradeStop();

        } else if ((moduleName == upgradeMandatoryNegativeDialog) || (moduleName == blackListedNegativeDialog)) {

            Prefs.putBoolean(appCtx, "com.welvelia.android.applicationmanageris.application.blocked", true);
            notifyUpgradeStop();

        } else if (moduleName == upgradeOptionalNegativeDialog) {

            // Declining an optional upgrade unblocks the app and bumps the popup counter so
            // shouldShowPopup can take it into account next time.
            Prefs.putBoolean(appCtx, "com.welvelia.android.applicationmanageris.application.blocked", false);
            AppManagerPreferences.incrementPopupCount(appCtx);

            fireEvent(upgradeContinueEvent, (Object [])null);
            signalAll();

        } else if (moduleName == greyListedUsagePositiveDialog) {

            // Same steps as the compatible branch in execute, so the grey-listed user goes on to
            // the upgrade check.
            getAppManager().enablePersistState();

            handleUpgradeState();

        } else if (moduleName == greyListedUsageNegativeDialog) {

            // Disables login in the stored preferences, then stops start-up.
            AppManagerPreferences.setLoginEnabled(appCtx, false);
            notifyUpgradeStop();

        } else {

            // badTimeContinueDialog et tout autre retour
            signalAll();
        }
    }

    @Override
    public final boolean checkPreconditions() throws ModuleException {
        // No preconditions; execute handles an unreachable server itself.
        return true;
    }

    @Override
    public final void initialize() {
        // A fresh state for each run, so flags from an earlier execute do not carry over.
        state = new CompatibilityState();
    }

    @Override
    public final void execute() {
        boolean success = false;

        try {
            // Se connecter au serveur d'init
            serverReached = getAppManager().getStateStore().connectWithOptions(getAppManager().getWebService(), allowOffline, skipServerCheck, checkCompatibility);

            // skipServerCheck counts as success without reading the response check.
            if (skipServerCheck) {
                success = true;
            } else if (!serverReached) {
                success = false;
                state.usable = true;
            } else {
                // Only the V2 init type reads a check result; other types leave success false and
                // end in handleInitFailure.
                if (InitAppManager.getInitAppType() == AppInitEvent.INIT_APP_V2) {
                    // Vérifier la compatibilité et la version de l'application
                    CheckResult check = getAppManager().getStateStore().getResponse().check;

                    // A V2 response without a check result is treated as a failure.
                    if (check == null) {
                        success = false;
                    } else {
                        // Each known action sets at most one of compatible, shouldWork and
                        // incompatible. Example: "SHOULD_UPGRADE" leaves all three false and sets
                        // an optional upgrade, so execute later takes the final else into
                        // handleUpgradeState.
                        if (check.action.equals("OK")) {
                            state.compatible = true;
                            state.compatibleMessage = check.message;
                        } else {
                            state.compatible = false;
                        }

                        if (check.action.equals("SHOULD_WORK")) {
                            state.shouldWork = true;
                            state.shouldWorkMessage = check.message;
                        } else {
                            state.shouldWork = false;
                        }

                        if (check.action.equals("NOT_COMPATIBLE")) {
                            state.incompatible = true;
                            state.incompatibleMessage = check.message;
                        } else {
                            state.incompatible = false;
                        }

                        // Upgrade actions keep the store URL that the positive answer in
                        // handleEvent opens.
                        if (check.action.equals("MUST_UPGRADE") || check.action.equals("SHOULD_UPGRADE")) {
                            state.upgradeNeeded = true;
                            state.upgradeUrl = check.url;
                            if (check.action.equals("MUST_UPGRADE")) {
                                state.upgradeMandatory = true;
                                state.mandatoryMessage = check.message;
                            } else {
                                state.upgradeMandatory = false;
                                state.optionalMessage = check.message;
                                // Only the optional branch keeps countInteraction, which
                                // handleUpgradeState passes to shouldShowPopup.
                                state.optionalDialogText = check.countInteraction;
                            }

                        } else {
                            state.upgradeNeeded = false;
                        }
                        success = true;
                    }
                } else {
                    // TODO - Gestion de l'Api Init 1 ??!!
                    state.usable = true;
                }
            }

            if (success) {
                // Notifier tout les modules abonnées à l'arrêt de la communication avec le serveur INIT
                fireEvent(communicationOkEvent, getAppManager().isActive());

                if (!skipServerCheck) {
                    // Déclencher un événement contenant les informations de configuration
                    if (InitAppManager.getInitAppType() == AppInitEvent.INIT_APP_V2) {
                        // Gestion des paramètres de configuration
                        final List<InitResponse.ConfParam> configs = getAppManager().getStateStore().getResponse().configs;
                        // Config parameters are forwarded only when the list is non-empty.
                        if(configs.size() > 0) {
                            fireEvent(configurationReceivedEvent, new ParamsHolder(configs));
                        }
                    }

                    // Order decides which dialog wins: compatible, then black list, then grey list
                    // (only when active), otherwise the upgrade check.
                    if (state.compatible) {

                        getAppManager().enablePersistState();

                        handleUpgradeState();

                    } else if (state.incompatible) {
                        if (getAppManager().getContext() instanceof Activity) {
                            getAppManager().getTracker().trackEvent("init_app_v2", "success", deviceBlackListEvent.toString());
                        }
                        fireEvent(deviceBlackListEvent, state.incompatibleMessage, getAppManager().isActive());
                        dialogShown = true;

                    } else if (getAppManager().isActive() && state.shouldWork) {
                        if (getAppManager().getContext() instanceof Activity) {
                            getAppManager().getTracker().trackEvent("init_app_v2", "success", deviceGreyListEvent.toString());
                        }
                        fireEvent(deviceGreyListEvent, state.shouldWorkMessage, getAppManager().isActive());
                        dialogShown = true;

                    } else {
                        handleUpgradeState();
                    }

                    // Messages are fetched only for URLs starting with "http"; download and XML
                    // errors are ignored, leaving the response messages as they were.
                    if (getAppManager().getStateStore().getResponse().messagesUrl != null) {
                        // Charger les messages depuis l'URL fournie par le serveur
                        String messagesUrl = getAppManager().getStateStore().getResponse().messagesUrl;

                        if (messagesUrl != null && messagesUrl.startsWith("http")) {
                            try {
                                String content = getAppManager().getWebService().downloadString(messagesUrl);
                                if (content != null) {
                                    InitAppV2Handler handler = new InitAppV2Handler();
                                    android.util.Xml.parse(content, handler);
                                    // The parsed messages replace the ones held in the shared
                                    // response before listeners are told.
                                    getAppManager().getStateStore().getResponse().messages = handler.getResponse().messages;

                                    // Déclencher un événement contenant les informations de messagerie
                                    fireEvent(messagesReceivedEvent, new MessagesHolder(
                                            getAppManager().getStateStore().getResponse().messages)
                                    );
                                }
                            } catch (AdServiceException e) {
                                // Ignore
                            } catch (SAXException e) {
                                // Ignore
                            }
                        }
                    }
                }

                // on a les infos du server
                completed = true;

                // Traitement de la configuration NPS
                int nps1 = 0;
                // Keeps the first two NPS polls with non-zero counts; a zero count leaves its slot
                // open. Example: counts 0, 5, 7 give nps1 = 5 and nps2 = 7.
                int nps2 = 0;
                List<Poll> polls = getAppManager().getStateStore().getResponse().polls;
                if (polls != null) {
                    // On parcourt la liste des resultats pour lire les NPS
                    for (int i = 0; i < polls.size(); i++) {
                        Poll poll = polls.get(i);
                        if (poll.type == InitResponse.PollType.NPS) {
                            if (nps1 == 0) {
                                nps1 = poll.count;
                            } else if (nps2 == 0) {
                                nps2 = poll.count;
                            }
                        }
                    }
                    // Sauvegarde des NPS
                    AppManagerPreferences.saveNpsCounters(getAppManager().getContext(), nps1, nps2);
                }

                // Charger les applications SFR associées
                if (loadAppList) {
                    ArrayList<AppItem> apps = null;
                    // When the server was not reached, apps stays null and saveApps keeps the
                    // stored list.
                    if (!serverReached) {
                        // Le serveur est KO, On ne recharge pas la liste
                        // des application
                    } else {
                        // Le serveur est UP
                        if (InitAppManager.getInitAppType() == AppInitEvent.INIT_APP_V2) {
                            List<AppEntry> initApps = getAppManager().getStateStore().getResponse().apps;
                            if (initApps != null) {
                                final Context context = getAppManager().getContext();
                                if (initApps == null) {
                                    apps = null;
                                } else {
                                    apps = new ArrayList<AppItem>();
                                    // The running app's own package is left out of the list.
                                    String ignore = context.getPackageName();
                                    for (AppEntry initApp : initApps) {
                                        String file;
                                        String id = initApp.appId;
                                        if (!ignore.equals(id)) {
                                            if (!filterExcluded || !initApp.scheme.contains("_excluded_")) {
                                                int position = initApp.scheme.indexOf("?");
                                                if (position != -1) {
                                                    initApp.scheme = initApp.scheme.substring(0, position);
                                                }
                                                file = fileNameFromUrl(initApp.iconUrl);
                                                // No URL here: only a cached file is used, and a
                                                // missing one yields the default icon and sets
                                                // defaultIconUsed.
                                                Drawable icon = loadIcon(file, null);
                                                // Falls back to the app id when the server sent no
                                                // name.
                                                String name = initApp.name != null ? initApp.name : id;
                                                apps.add(new AppItem(name, id, initApp.version,
                                                        initApp.installMode, icon, iconPath(file), initApp.url,
                                                        initApp.altUrl, initApp.order, initApp.scheme,
                                                        initApp.description, initApp.iconUrl));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // When any fallback icon was used, every app gets a second pass that downloads
                    // its icon from getIconUrl.
                    if (defaultIconUsed && serverReached) {
                        // defaultIconUsed is a field, so a fallback icon from an earlier call on
                        // this module also triggers this pass.
                        if (InitAppManager.getInitAppType() == AppInitEvent.INIT_APP_V2) {
                            apps = refreshIcons(apps);
                        }
                    }

                    // A null list from the steps above leaves the stored list untouched.
                    saveApps(apps);
                }

                if (checkTime) {
                    // Gestion du Time Stamp
                    long initTime = getAppManager().getStateStore().getResponse().serverTimestamp;
                    // Example: server 1000 and device 400 give 600, which is still valid; 1001 and
                    // 400 give 601, which is not.
                    timeDifference = (initTime - getAppManager().getStateStore().getResponse().deviceTimestamp);

                    // Sauvegarde du TimeDelta
                    SeaPreferences.setTimestampDelta(getAppManager().getContext(), timeDifference);

                    // A zero server timestamp is taken as valid whatever the difference.
                    if (Math.abs(timeDifference) > 600 && initTime != 0) {
                        timeValid = false;
                    } else {
                        timeValid = true;
                    }

                    if (!timeValid) {
                        getAppManager().getTracker().trackEvent("app_mgr", "bad_time", String.valueOf(timeDifference));
                        fireEvent(badTimeEvent, Math.abs(timeDifference));
                        // Waits for an answer; badTimeContinueDialog reaches the final else of
                        // handleEvent, which calls signalAll.
                        awaitSignal();
                    }
                }

            } else {
                // Covers both the unreachable server and a response without a usable check.
                handleInitFailure();
            }
        } catch (Throwable e) {
            handleInitFailure();
        }

        // Waits for the dialog answer before the module finishes.
        if (dialogShown) {
            super.awaitSignal();
        }
    }

    @Override
    public final void complete() {
        // Ne rien faire
    }

    /**
     * OK only when completed was set; a failure or a Throwable leaves it false and reports ERROR.
     */
    public final ModuleResult getResult() {
        // Succès uniquement si les informations du serveur ont été reçues
        return completed ? new ModuleResult(ResultCode.OK) : new ModuleResult(ResultCode.ERROR);
    }

    /**
     * Filled by execute from the server's check action and read by handleUpgradeState and the
     * positive upgrade answer in handleEvent.
     */
    protected static final class CompatibilityState {

        public boolean usable = false;
        public String errorMessage = null;

        public boolean compatible = false;
        public String compatibleMessage = null;

        public boolean incompatible = false;
        public String incompatibleMessage = null;

        public boolean shouldWork = false;
        public String shouldWorkMessage = null;

        public boolean upgradeNeeded = false;
        public boolean upgradeMandatory = false;

        public String mandatoryMessage = null;
        public String optionalMessage = null;
        public String optionalDialogText = null;

        public String upgradeUrl = null;
    }
}
