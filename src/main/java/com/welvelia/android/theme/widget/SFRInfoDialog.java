/*
 * Specializes the themed dialog into an info box that implements AppDialog. The constructor
 * inflates one text view into the base dialog's content frame. setMessage and setMessageResId
 * either fill that view or hide it, and reset blanks the title, message and both buttons so one
 * instance can be reused.
 */
package com.welvelia.android.theme.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvelia.android.navigation.AppDialog;
import com.welvelia.android.theme.R;
import com.welvelia.android.theme.util.FontManager;

/**
 * Default Dialog for info
 */
public final class SFRInfoDialog extends SFRDialog implements AppDialog {
    /**
     * Constructor
     * 
     * @param context
     *            Context
     */
    public SFRInfoDialog(Context context) {
        this(context, R.style.sfrtheme_menu_button_mydialog);
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param theme
     *            StyleId
     */
    private SFRInfoDialog(Context context, int theme) {
        super(context, theme);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent means the view gets its parent and layout only when
        // setContent adds it to the dialog's content frame.
        View content = inflater.inflate(R.layout.sfrtheme_menu_button_mydialog_content, null);
        FontManager.applyDefaultFont((TextView) content.findViewById(R.id.sfrtheme_menu_button_mydialog_content));
        this.setContent(content);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessage(CharSequence message) {
        // This finds the text view that the constructor inflated. A null message hides the view
        // instead of leaving an empty line.
        TextView text = (TextView) this.findViewById(R.id.sfrtheme_menu_button_mydialog_content);
        if (message != null) {
            text.setText(message);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessageResId(int messageResId) {
        TextView text = (TextView) this.findViewById(R.id.sfrtheme_menu_button_mydialog_content);
        // Resource id 0 means no message, the same as setMessage(null). Any other id is resolved
        // by TextView.setText.
        if (messageResId != 0) {
            text.setText(messageResId);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    @Override
    public void reset() {
        // Leaves the dialog blank, with an empty title, a hidden message and no buttons, so
        // callers only set what they need.
        this.setTitle(SFRDialogTitle.EMPTY);
        this.setMessage(null);
        this.hidePrimaryButton();
        this.hideSecondaryButton();
    }
}
