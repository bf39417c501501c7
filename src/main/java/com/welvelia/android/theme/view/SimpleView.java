/*
 * Provides a row that is only the inflated simpleRow layout, with no data binding; every getView()
 * call returns the same inflated instance.
 */
package com.welvelia.android.theme.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.theme.ThemeResources;

/**
 * Ligne sans contenu autre que son layout
 *
 */
public final class SimpleView implements ViewProvider {
    protected static final String TAG = "";
    
    private View view;
    
    public SimpleView(Context context) {
        // charger le layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(ThemeResources.Layout.simpleRow, null);
    }

    @Override
    public View getView() {
        return view;
    }
}
