package com.welvelia.android.theme.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.welvelia.android.theme.R;
import com.welvelia.android.compat.SdkVersion;

/**
 * Custom Dialog providing DIM layer
 */
public final class SFRDimDialog extends Dialog {
    /**
     * Constructor
     * 
     * @param context
     *            context
     */
    public SFRDimDialog(Context context) {
        this(context, R.style.sfrtheme_menu_dim_dialog);
    }

    /**
     * Constructor
     * 
     * @param context
     *            context
     * @param theme
     *            theme
     */
    private SFRDimDialog(Context context, int theme) {
        super(context, theme);

        // Must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set background layer
        if (SdkVersion.getSdkLevel() < Build.VERSION_CODES.HONEYCOMB) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.dimAmount = 0.5f;
        }
        // Define dialog layout
        this.setContentView(R.layout.sfrtheme_menu_dim_dialog);
        // Cancelable
        this.setCancelable(true);
    }

    /**
     * Defines behavior for search triggered while dialog is active
     * 
     * @return whether search is allowed
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
