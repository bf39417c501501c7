package com.welvelia.android.applicationmanager.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.EventName;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleException;
import com.welvelia.android.appmanager.module.ModuleResult;
import com.welvelia.android.drawable.DensityBitmapHelper;
import com.welvelia.android.compat.storage.PreferencesCommitter;
import com.welvelia.android.alert.prefs.AlertEvents.AppInitEvent;
import com.welvelia.android.appinit.model.AppItem;
import com.welvelia.android.appinit.model.InitResponse.AppEntry;
import com.welvelia.android.ads.AdServiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Module pour assurer la gestion des applis externes du paquet d'init : - Recension et
 * enregistrement des fichiers .png contenant les icones des applications - Enregistrement
 * dans les preferences des informations des applications (id, version, nom et url de
 * l'icone) - Emission des informations des applications - Le cas echeant mise e jour des
 * icones et informations. A defaut d'icone, l'icone par defaut du systeme est utilisee
 */
public final class ApplicationListModule extends Module {

    private static final String DEFAULT_ICON = "default.png";

    /** Preferences pour la liste des applications */
    private SharedPreferences prefs;

    /** Applications desinstalle a exclure */
    private static boolean filterExcluded = true;

    public static final EventName addApplicationsEvent = new EventName("ADD_APPLICATIONS");

    /** Flag indiquant qu'une icone par defaut a ete utilisee */
    private boolean useDefaultIcon;

    /**
     * Methode pour charger le PNG representant l'ic¶ne d'une application
     * 
     * @param iconName nom du fichier contenant l'image
     * @param iconUrl url de l'icone
     * @return le drawable de l'icone, l'icone par defaut si non trouve
     */
    private Drawable loadIcon(final String iconName, final String iconUrl) {
        Drawable dr = null;
        String strurl = iconPath(iconName);
        try {
            Bitmap lBitmap = null;
            // A cached default icon or a missing file triggers a remote fetch, but only when a URL
            // is given; buildApps passes null, so it stays on the fallback.
            if (strurl.endsWith(DEFAULT_ICON) || !new File(strurl).exists()) {
                if (iconUrl != null) {
                    // check remote store
                    lBitmap = getAppManager().getWebService().loadBitmap(iconUrl);
                    if (lBitmap != null) {
                        lBitmap = DensityBitmapHelper.scaleBitmap(
                                getAppManager().getContext().getResources(), lBitmap);
                        // update local store
                        saveIcon(iconName, lBitmap);
                        dr = DensityBitmapHelper.createDrawable(getAppManager().getContext()
                                .getResources(), lBitmap);
                    }
                }
            } else {
                // no need to compute pixel density dpi because from localstore.
                dr = DensityBitmapHelper.createDrawableFromPath(getAppManager().getContext()
                        .getResources(), strurl);
            }
        } catch (AdServiceException e) {
            useDefaultIcon = true;
            dr = getAppManager().getContext().getResources()
                    .getDrawable(android.R.drawable.sym_def_app_icon);
            String defaultPath = iconPath(DEFAULT_ICON);

            // The default icon is written to storage only once; write errors are ignored.
            if (!(new File(defaultPath)).exists()) {
                Bitmap lBitmap = BitmapFactory.decodeResource(getAppManager().getContext()
                        .getResources(), android.R.drawable.sym_def_app_icon);
                try {
                    saveIcon(DEFAULT_ICON, lBitmap);
                } catch (Exception e2) {
                }
            }
        } catch (Exception ioe) {
            useDefaultIcon = true;
            dr = getAppManager().getContext().getResources()
                    .getDrawable(android.R.drawable.sym_def_app_icon);
            String defaultPath = iconPath(DEFAULT_ICON);
            if (!(new File(defaultPath)).exists()) {
                Bitmap lBitmap = BitmapFactory.decodeResource(getAppManager().getContext()
                        .getResources(), android.R.drawable.sym_def_app_icon);
                try {
                    saveIcon(DEFAULT_ICON, lBitmap);
                } catch (Exception e) {
                }
            }
        } finally {
            // Covers a skipped or failed fetch that threw nothing, so this method never returns
            // null.
            if (dr == null) {
                useDefaultIcon = true;
                dr = getAppManager().getContext().getResources()
                        .getDrawable(android.R.drawable.sym_def_app_icon);
                String defaultPath = iconPath(DEFAULT_ICON);
                if (!(new File(defaultPath)).exists()) {
                    Bitmap lBitmap = BitmapFactory.decodeResource(getAppManager().getContext()
                            .getResources(), android.R.drawable.sym_def_app_icon);
                    try {
                        saveIcon(DEFAULT_ICON, lBitmap);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return dr;
    }

    /**
     * Methode pour afficher le nom d'une ic¶ne
     * 
     * @param iconUrl url de l'icône
     * @return le nom du fichier contenant l'icône
     */
    private static String fileNameFromUrl(final String iconUrl) {
        // Returns the default name for a null or malformed URL, and in either case loadIcon tries
        // to fetch.
        String iconName = DEFAULT_ICON;
        if (iconUrl != null) {
            try {
                URL url = new URL(iconUrl);
                String[] parts = url.getFile().split("/");
                // Last path segment, e.g. "/img/a/b.png" gives "b.png"; a path ending in "/" makes
                // split drop the trailing empty part, so the previous segment is used. A root path
                // splits into nothing and, like a bare host, gives an empty name.
                iconName = parts.length > 0 ? parts[parts.length - 1] : "";
            } catch (MalformedURLException malformedurlexception) {
            }
        }

        return iconName;
    }

    /**
     * Methode pour remplir la liste des applications contenue dans initresponse.
     * 
     * @param context le contexte de l'application
     * @param apps la liste des applications provenant de l'initresponse
     * @return la liste des applications constitues, null si apps est null
     */
    private ArrayList<AppItem> buildApps(final Context context, final List<AppEntry> apps) {
        ArrayList<AppItem> lApplicationList = null;
        Drawable lIcon;
        String lActivityName;
        String lActivityVersion;
        String lActivityIconeLocalUrl;
        String lActivityUrl;
        String lActivityAltUrl;
        String lActivityCategory;
        String lActivityScheme;
        String lActivityDescription;
        String lIconName;
        String iconUrl;

        if (apps != null) {
            lApplicationList = new ArrayList<AppItem>();
            String packageName = context.getPackageName();
            // Iterate on applications
            for (AppEntry app : apps) {

                // Skips this application's own entry.
                if (packageName.equals(app.appId)) {
                    continue;
                } else if (filterExcluded && app.scheme.contains("_excluded_")) {
                    continue;
                } else {

                    lActivityName = app.name != null ? app.name : app.appId;

                    lActivityVersion = app.version;

                    // install mode
                    lActivityCategory = app.installMode;
                    // nom du fichier de l'icone
                    lIconName = fileNameFromUrl(app.iconUrl);
                    // chargement de l'icone locale, a defaut l'icone par defaut
                    lIcon = loadIcon(lIconName, null);
                    // store path of local icon url
                    lActivityIconeLocalUrl = iconPath(fileNameFromUrl(app.iconUrl));

                    lActivityUrl = app.url;
                    lActivityAltUrl = app.altUrl;

                    /* remove extras */
                    int pos = app.scheme.indexOf("?");
                    if (pos != -1) {
                        // Changes the entry in place, so the init response keeps the scheme
                        // without its query part.
                        app.scheme = app.scheme.substring(0, pos);
                    }

                    lActivityScheme = app.scheme;

                    lActivityDescription = app.description;
                    iconUrl = app.iconUrl;

                    AppItem lActivity = new AppItem(lActivityName, app.appId, lActivityVersion,
                            lActivityCategory, lIcon, lActivityIconeLocalUrl, lActivityUrl,
                            lActivityAltUrl, app.order, lActivityScheme, lActivityDescription,
                            iconUrl);

                    lApplicationList.add(lActivity);
                }
            }
        }

        return lApplicationList;
    }

    /**
     * Methode pour resoudre les icones d'une liste d'application en testant les urls des
     * icones
     * 
     * @param pApps les applications a verifier/completer
     * @return la liste des applications validees, null si la liste est vide
     */
    private ArrayList<AppItem> resolveIcons(final ArrayList<AppItem> pApps) {

        ArrayList<AppItem> pListe = new ArrayList<AppItem>();

        AppItem lActivite;
        Drawable lIcon;
        if (pApps != null && pApps.size() != 0) {
            for (int i = 0; i < pApps.size(); i++) {
                // using the icon name to detect url
                lActivite = pApps.get(i);
                lIcon = loadIcon(fileNameFromUrl(lActivite.getIconUrl()),
                        lActivite.getIconUrl());
                // replace icon
                lActivite.setIcon(lIcon);
                // add to list
                pListe.add(lActivite);
            }
        } else {
            // Null rather than empty; execute calls isEmpty on the result, so a caller must allow
            // for null.
            pListe = null;
        }
        return pListe;
    }

    /**
     * Methode pour effacer les preferences contenant la liste des applications installees
     * 
     * @param context contexte dans lequel est installee la tache
     */
    @SuppressLint("MethodWrapperRequired")
    public static void clearPrefs(final Context context) {
        // Must match the preference name used in setAppManager.
        String pref_key = "com.welvelia.android.applicationmanager.applicationdatatask";
        SharedPreferences.Editor editor = context.getSharedPreferences(pref_key,
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

    }

    /**
     * Methode pour copier l'image de l'ic?ne sur le device
     * 
     * @param fileName nom donne e l'image
     * @param bitmap icone au format bitmap
     * @return toujours true
     * @throws Exception
     */
    private boolean saveIcon(final String fileName, final Bitmap bitmap) throws Exception {

        FileOutputStream fos = null;

        boolean ok = true;
        try {
            fos = getAppManager().getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            // Quality 100 is ignored by PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return ok;
    }

    /**
     * Methode pour concatener le repertoire ou est copiee l'image d'une ic¶ne et son nom
     * 
     * @param fileName nom du fichier contenant l'icone
     * @return le chemin complet vers le fichier
     */
    private String iconPath(final String fileName) {
        String strUrl = null;

        String strDir = getAppManager().getContext().getFilesDir() + "/";

        strUrl = strDir + fileName;

        return strUrl;
    }

    /**
     * Methode pour enregistrer dans les preferences les informations de toutes les
     * applications
     * 
     * @param pListe liste contenant toutes les applications
     */
    @SuppressLint("CommitPrefEdits")
    private void saveApps(final ArrayList<AppItem> pListe) {

        if (pListe != null && pListe.size() != 0) {
            SharedPreferences.Editor editor = this.prefs.edit();
            // on vide le repository
            editor.clear();
            for (int j = 0; j < pListe.size(); j++) {
                AppItem lActivite = pListe.get(j);
                editor.putString(lActivite.getAppId(), lActivite.toCsv());
            }
            PreferencesCommitter.commitPreferences(editor);
        }
    }

    @Override
    public final void setAppManager(final ApplicationManager pAppManager) {
        super.setAppManager(pAppManager);
        // Opened here because execute reads prefs and this is called before it.
        this.prefs = getAppManager().getContext().getSharedPreferences(
                "com.welvelia.android.applicationmanager.applicationdatatask", Context.MODE_PRIVATE);
    }

    @Override
    public final boolean checkPreconditions() throws ModuleException {
        // On recupere le module Upgrade
        UpgradeModule upgradeModule = (UpgradeModule) super.getAppManager().getModule(
                UpgradeModule.class);
        ModuleResult upgradeModuleResult;

        // Recuperation de son resultat
        upgradeModuleResult = upgradeModule.getResult();

        if (upgradeModuleResult.getCode() != ModuleResult.ResultCode.OK) {
            // La condition d'acces n'est pas satisfaite
            return false;
        }
        return true;
    }

    private boolean loaded;

    @Override
    public final void initialize() {
    }

    /**
     * L'algo general est : - Lecture de la liste des applications enregistree dans les
     * preferences et emission de cette liste - si le manifest est disponible : fabrication
     * et emission de la liste des applications du manifest - si une icone par defaut a ete
     * utilisee : nouvelle resolution des icones via leurs urls et emission de la liste -
     * enregistrement de la liste dans les preferences
     */
    @Override
    public final void execute() {
        ArrayList<AppItem> mApplicationList;

        // First emits the cached list so the UI can fill in before the manifest loads.
        Map<String, ?> lMap = this.prefs.getAll();

        mApplicationList = new ArrayList<AppItem>();

        // Constitution de la liste avec les applications enregistrees dans
        // shared_prefs
        if (!lMap.isEmpty()) {

            AppItem mappitem;

            // On enumere toutes les objects
            for (Object obj : lMap.values()) {
                try {
                    // Unreadable entries are skipped one by one without aborting the list.
                    mappitem = AppItem.fromCsv(getAppManager().getContext(), String.valueOf(obj));
                    if (mappitem != null) {
                        mApplicationList.add(mappitem);
                    }
                } catch (Exception e) {
                    // erreur de traitement sur un objet : on passe au
                    // suivant...
                }
            }
            if (!mApplicationList.isEmpty()) {

                Collections.sort(mApplicationList);
                // On ajoute les applications enregistrees
                AppItem[] lAddicones = new AppItem[mApplicationList.size()];
                lAddicones = mApplicationList.toArray(lAddicones);
                fireEvent(addApplicationsEvent, lAddicones);
                // Cleared so that a failed or non-V2 manifest does not emit the cached items again
                // or save them.
                mApplicationList.clear();

            }
        }
        // Chargement du manifest
        boolean storeReady = getAppManager().getStateStore().connect(getAppManager().getWebService());
        if (storeReady) {

            List<AppEntry> appentries = null;
            if (getAppManager().getStateStore().getInitAppType()
                    ==
                    AppInitEvent.INIT_APP_V2) {
                appentries = getAppManager().getStateStore().getResponse().apps;
                // With no app list, mApplicationList stays empty and nothing is emitted.
                if (appentries == null) {
                    this.loaded = false;
                } else {
                    mApplicationList = buildApps(getAppManager().getContext(), appentries);
                }

            }

            // On creee les activities
            if (!mApplicationList.isEmpty()) {
                Collections.sort(mApplicationList);
                // Et on les ajoute dans Applications
                AppItem[] mAddApp = new AppItem[mApplicationList.size()];

                mAddApp = mApplicationList.toArray(mAddApp);

                fireEvent(addApplicationsEvent, mAddApp);

            }
        }
        // Nouvelle resolution des icones si une icone par defaut a ete utilisee
        if (storeReady) {
            if (useDefaultIcon) {
                if (getAppManager().getStateStore().getInitAppType()
                        ==
                        AppInitEvent.INIT_APP_V2) {
                    // A second pass with real URLs replaces the default icons fetched during
                    // buildApps.
                    mApplicationList = resolveIcons(mApplicationList);

                    if (!mApplicationList.isEmpty()) {
                        Collections.sort(mApplicationList);
                        // Et on les ajoute dans Applications
                        AppItem[] mAddApp = new AppItem[mApplicationList.size()];

                        mAddApp = mApplicationList.toArray(mAddApp);

                        fireEvent(addApplicationsEvent, mAddApp);

                    }

                }
            }
        }

        // Saves the last list built; when it is empty, the previous prefs are kept.
        this.saveApps(mApplicationList);
        this.loaded = true;
    }

    @Override
    public final void complete() {
        // Rien e realiser dans ce module
    }

    protected ApplicationListModule() {
        super(null, 0, null, null);
    }
}
