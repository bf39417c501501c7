/*
 * Builds a page footer holding clickable text items and an optional version line. addItem inflates
 * each item into the container and tags it with caller data. Every item's clicks pass through one
 * shared relay to the listener from setOnClickListener, so that listener can be set before or
 * after items are added. showVersion inflates a stub and fills it with the app label and version
 * from the package manager.
 */
package com.welvelia.android.theme.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.theme.ThemeResources;

/**
 * Bloc en fin de page pouvant être utilisé pour les infos sur la version
 *
 */
public final class FooterView implements ViewProvider {
    protected static final String TAG = "";
    
    /**
     * Stays true until the first addItem call, so only that item gets the first-item background.
     */
    private boolean firstItem = true;
    
    private View.OnClickListener listener;
    // relaie les clics des elements vers le listener s'il est defini
    private View.OnClickListener clickRelay = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The listener is read at click time; clicks made while none is set are dropped.
            if (listener != null) {
                listener.onClick(v);
            }
        }
    };
    
    private final ViewGroup container;

    private final View view;
    
    public FooterView(Context context) {
        // charger le layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(ThemeResources.Layout.footer, null);
        container = (ViewGroup) view.findViewById(ThemeResources.Id.footerItemContainer);
        firstItem = true;
    }
    
    @Override
    public View getView() {
        return view;
    }
    
    public View addItem(int textId, Object tag) {
        final ViewGroup container = this.container;
        final LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the container with attachToRoot false gives the item the container's layout
        // parameters without adding it. It is added only once text, tag, background and padding
        // are set.
        final TextView text = (TextView)inflater.inflate(ThemeResources.Layout.footerItem, container, false);
        
        text.setText(textId);
        text.setTag(tag);
        text.setOnClickListener(clickRelay);
        
        if (firstItem) {
            text.setBackgroundResource(ThemeResources.Drawable.firstItemBackground);
            firstItem = false;
        } else {
            text.setBackgroundResource(ThemeResources.Drawable.itemBackground);
        }
        
        // ajout de la vue
        Resources res = view.getContext().getResources();
        // Padding is set after the background because applying a background drawable can replace
        // the padding with the drawable's own.
        text.setPadding(
                res.getDimensionPixelSize(ThemeResources.Dimen.footerItemPaddingLeft),
                res.getDimensionPixelSize(ThemeResources.Dimen.footerItemPaddingTop),
                res.getDimensionPixelSize(ThemeResources.Dimen.footerItemPaddingRight),
                res.getDimensionPixelSize(ThemeResources.Dimen.footerItemPaddingBottom));
        
        container.addView(text);
        return text;
    }
    
    /**
     * Listener appele lors du clic sur un element ajoute.
     * @param listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    
    public void showVersion() {
        // A ViewStub replaces itself when inflated, so on a repeated call it is not found and only
        // the text is refreshed.
        ViewStub sctub = (ViewStub)view.findViewById(ThemeResources.Id.footerVersionStub);
        if (sctub != null) {
            sctub.inflate();
        }
        
        String version = null;
        Context context = view.getContext();
        Resources res = context.getResources();
        try {
            PackageManager pkgManager = context.getPackageManager();
            String pkg = context.getPackageName();
            PackageInfo info = pkgManager.getPackageInfo(pkg, 0);
            
            // The label is formatted with the application label and versionName; if the package is
            // not found, the unformatted string is used.
            version = res.getString(ThemeResources.String.versionLabel,
                    res.getString(info.applicationInfo.labelRes),
                    info.versionName
                    );
        } catch (PackageManager.NameNotFoundException e) {
            version = res.getString(ThemeResources.String.versionLabel);
        }
        
        final TextView text = (TextView)view.findViewById(ThemeResources.Id.footerVersion);
        text.setText(version);
        
        
    }
}
