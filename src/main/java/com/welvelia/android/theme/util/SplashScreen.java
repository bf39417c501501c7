package com.welvelia.android.theme.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.theme.ThemeResources;

/**
 * Gestion de démarrage : affichage de l'image et nettoyage
 *
 */
public final class SplashScreen {
    private static final String TAG = "";

    // true si un affichage de splash screen a été configuré
    private static boolean splashShown = false;
    
    public static void showSplash(final Activity activity) {
        splashShown = false;
        try {
            // Obtenir le contenu adapté des l'image splash-screen
            View splashView = activity.findViewById(ThemeResources.Id.splashImage);
            if (splashView instanceof ImageView) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Turning off scaling keeps the bitmap from density rescaling, which saves memory
                // at decode time.
                options.inScaled = false;  // taille réelle
                Bitmap splash = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.sfrwifi_splash, options);
                ((ImageView)splashView).setImageBitmap(splash);
                splashShown = true;
            }
            // affichage de la sous-couche
            View underlay = activity.findViewById(ThemeResources.Id.splashUnderlay);
            if (underlay != null) {
                underlay.setVisibility(View.VISIBLE);
            }
        } catch (OutOfMemoryError err) {
            // ignorer
            splashShown = false;
        }
        
    }
    
    public static boolean isSplashShown() {
        return splashShown;
    }
    
    /**
     * Retire la sous-couche du splash screen de son parent.
     * @param activity activité contenant la sous-couche
     */
    public static void hideSplash(final Activity activity) {
        // The underlay is removed rather than hidden, so a later showSplash in the same activity
        // finds nothing to show.
        final View underlay = activity.findViewById(ThemeResources.Id.splashUnderlay);
        if (underlay != null) {
            final ViewParent vp = underlay.getParent();
            if (vp != null) {
                ((ViewGroup)vp).removeView(underlay);
            }
        }
    }
}
