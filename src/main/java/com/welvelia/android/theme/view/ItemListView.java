package com.welvelia.android.theme.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelia.android.appinit.model.AppItem;
import com.welvelia.android.navigation.Tracker;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.sorting.SortResultListener;

/**
 * Menu listant des applications
 * 
 */
public final class ItemListView implements ViewProvider, SortResultListener {

    protected static final String TAG = "";
    
    /** Vue principale du menu */
    private View view;
    
    /** Tracker */
    private Tracker listener;
    
    /** Contexte d'utilisation de la vue */
    final Context context;

    /**
     * Constructeur
     * 
     * @param context contexte d'utilisation de la vue
     */
    public ItemListView(Context context) {
        // The view is inflated once here, without a parent, and kept for the lifetime of this
        // object; getView always returns this same instance.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(ThemeResources.Layout.appList, null);
        this.context = context;
    }
    
    /* (non-Javadoc)
     * @see com.welvelia.android.navigation.ViewProvider#getView()
     */
    @Override
    public View getView() {
        return view;
    }
    
    /**
     * A null tracker is allowed; clicks then open apps without being tracked.
     */
    public void setListener(Tracker listener) {
        this.listener = listener;
    }
    
    /* (non-Javadoc)
     * @see com.welvelia.android.theme.sorting.SortResultListener#onSorted(com.welvelia.android.appinit.model.AppItem[])
     */
    @Override
    public void onSorted(AppItem[] apps) {
        // ignorer un appel sans vue affichee || sans liste de resultats
        if (apps == null || view == null) return;

        // trouver et nettoyer le layout parent de la liste
        ViewGroup layout = (ViewGroup) view.findViewById(ThemeResources.Id.appListContainer);
        if (layout == null) {
            // ignorer un appel sans vue disponible
            return;
        }
        // Rows from an earlier sort are dropped, so each call rebuilds the list from scratch and
        // repeated calls never stack duplicates.
        layout.removeAllViews();

        // liaison des elements
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One listener is shared by every row; it finds the app through the row tag set below.
        View.OnClickListener clickListener = new ItemClickListener();

        // convertir les applications en label a afficher, tente d'afficher l'icone
        StringBuilder contentBuffer = new StringBuilder();
        View item;
        TextView label;
        ImageView icon;
        String desc;
        for (int i = 0; i < apps.length; i++) {
            item = inflater.inflate(ThemeResources.Layout.appListItem, null);
            
            // labels
            label = (TextView) item.findViewById(ThemeResources.Id.appLabel);
            // Only the first row gets the distinct first-item background, so the order of the
            // sorted array decides which app carries it.
            if (i == 0) {
                item.setBackgroundResource(ThemeResources.Drawable.firstItemBackground);
            } else {
                item.setBackgroundResource(ThemeResources.Drawable.itemBackground);
            }
                    
            // titre
            contentBuffer.setLength(0);
            // The name is inserted into HTML without escaping, so markup characters in a name are
            // interpreted by Html.fromHtml.
            contentBuffer.append("<font color=\"#DF2028\"><b>")
                .append(apps[i].getName())
                .append("</b></font>");
            // baseline
            desc = apps[i].getDescription();
            // A blank or whitespace-only description adds no second line.
            if (desc != null && desc.trim().length() > 0) {
                contentBuffer.append("<br/><small>").append(desc).append("</small>");
            }
            label.setText(Html.fromHtml(contentBuffer.toString()));
            
            // traitement de l'icone si presente
            icon = (ImageView) item.findViewById(ThemeResources.Id.appIcon);
            icon.setImageDrawable(apps[i].getIcon());
            
            // handler de clic
            item.setTag(apps[i]);
            item.setOnClickListener(clickListener);
            
            // fin
            layout.addView(item);
        }
    }
    

    /**
     * Handler du clic sur une ligne.
     * 
     */
    final class ItemClickListener implements View.OnClickListener {

        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View clickView) {
            AppItem app = (AppItem) clickView.getTag();
            
            Context ctx = context;
            Uri storeUri = app.getStoreUri();
            // Without a store URI the click does nothing, even when a launch URL exists.
            if (storeUri != null) {
                
                String url = app.getScheme();

                Intent intent = null;
                if (url != null) {
                    // A URL starting with "p" is read as "package=<pkg>--act=<activity>"; any
                    // other URL is used as an intent action.
                    if (url.startsWith("p")) {
                        // lancer l'activity specifiee dans l'uri
                        try {
                            String[] token = url.split("--", 2); //"package=<package>--act=<actname>"
                            // A URL with no "--" or no "=" throws here, the intent stays null, and
                            // the store URI is opened instead.
                            String pkg = token[0].split("=", 2)[1];
                            String act = token[1].split("=", 2)[1];

                            intent = new Intent();
                            intent.setClassName(pkg, act);
                        } catch (Exception e) {
                            // illégal, mais continuer par défaut
                        }
                    } else {
                        intent = new Intent(url); // l'url designe l'action de l'intent
                    }
                }
                
                if (intent != null) {
                    try {
                        // The caller's package name goes along as an extra so the launched app can
                        // tell where the launch came from.
                        intent.putExtra("com.welvelia.android.applicationmanager.trigger.method.from_xref", context.getPackageName());
                        context.startActivity(intent);
                        if (listener != null) listener.trackOpenApp(app.getAppId());
                    } catch (ActivityNotFoundException e) {
                        // pas d'app associee
                        intent = null;
                    }
                }
                
                // This is reached when no launch intent was built or when its activity was not
                // found, so the store URI serves as the fallback.
                if (intent == null) {
                    // lancer le browser
                    intent = new Intent(Intent.ACTION_VIEW, storeUri);
                    try {
                        ctx.startActivity(intent);
                        // Tracking happens only after startActivity returns, so a failed launch is
                        // never counted.
                        if (listener != null) listener.trackDownloadApp(app.getAppId());
                    } catch (ActivityNotFoundException e) {
                        // ignorer
                    }
                }
                
            } // else ignorer le clic : pas d'uri de cible definie !
        }
        
    }

}
