package com.welvelia.android.theme.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvelia.android.theme.R;
import com.welvelia.android.theme.util.FontManager;
import com.welvelia.android.theme.util.FontManager.FontStyle;

/**
 * 
 * Custom dialog
 * 
 */
public class SFRDialog extends Dialog {
    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param theme
     *            Theme
     */
    public SFRDialog(Context context, int theme) {
        super(context, theme);
        // Must be called before setContentView, or the window feature request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.sfrtheme_menu_dialog);

        this.setCancelable(true);

        TextView header = (TextView) this.findViewById(R.id.sfrtheme_menu_dialog_header);
        // The header is styled as a TextView, while setTitle casts the same view to
        // SFRDialogTitle, so that view must be both.
        FontManager.applyFontStyle(header, FontStyle.BLACK, Typeface.NORMAL);
    }

    /**
     * Defines behavior for search triggered while dialog is active
     * 
     * @return whether search is allowed
     */
    @Override
    public boolean onSearchRequested() {
        // Search is blocked while the dialog shows.
        return false;
    }

    @Override
    public void setTitle(CharSequence title) {
        SFRDialogTitle t = (SFRDialogTitle) this.findViewById(R.id.sfrtheme_menu_dialog_header);
        if (t != null) {
            t.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        SFRDialogTitle t = (SFRDialogTitle) this.findViewById(R.id.sfrtheme_menu_dialog_header);
        if (t != null) {
            t.setTitle(titleId);
        }
    }

    /**
     * Configure a button, hiding it when no text is given
     * 
     * @param button
     *            the button
     * @param textResId
     *            the string resource identifier, 0 to hide the button
     * @param listener
     *            the click listener
     * @return whether the button is shown
     */
    private static boolean setButton(Button button, int textResId, View.OnClickListener listener) {
        boolean hasButton = false;
        
        // A resource id of 0 hides the button instead of setting text.
        if (textResId != 0) {
            button.setText(textResId);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
            
            hasButton = true;
        } else {
            button.setVisibility(View.GONE);
        }
        
        return hasButton;
    }

    /**
     * Set positive button
     * 
     * @param textResId
     *            the string resource identifier
     * @param listener
     *            the click listener
     */
    public final void setPositiveButton(int textResId, View.OnClickListener listener) {
        Button button = (Button) this.findViewById(R.id.sfrtheme_menu_dialog_button_primary);
        setButton(button, textResId, listener);
    }

    /**
     * Set negative button
     * 
     * @param textResId
     *            the string resource identifier
     * @param listener
     *            the click listener
     */
    public final void setNegativeButton(int textResId, View.OnClickListener listener) {
        Button button = (Button) this.findViewById(R.id.sfrtheme_menu_dialog_button_secondary);
        setButton(button, textResId, listener);
    }
    
    /**
     * Hide primary button
     */
    public final void hidePrimaryButton() {
        Button button = (Button) this.findViewById(R.id.sfrtheme_menu_dialog_button_primary);
        button.setVisibility(View.GONE);
    }

    /**
     * Hide secondary button
     */
    public final void hideSecondaryButton() {
        Button button = (Button) this.findViewById(R.id.sfrtheme_menu_dialog_button_secondary);
        button.setVisibility(View.GONE);
    }

    /**
     * Set dialog content
     * 
     * @param view
     *            View to display as dialog content
     */
    public final void setContent(View view) {
        FrameLayout contentLayout = (FrameLayout) this.findViewById(R.id.sfrtheme_menu_dialog_content);
        // Any earlier content is replaced; null just leaves the area empty.
        contentLayout.removeAllViews();
        if (view != null) {
            contentLayout.addView(view);
        }
    }
}
