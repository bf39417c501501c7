/*
 * Wraps an inflated settings row made of a label, a check box and a separate click target. Callers
 * place getView() in a page and attach clicks to the target rather than to the whole row.
 */
package com.welvelia.android.theme.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.theme.ThemeResources;

/**
 * Ligne cliquable pour les réglages avec libellé et case à cocher
 *
 */
public final class CheckboxRowView implements ViewProvider {
    protected static final String TAG = "";
    
    private View view;
    private final View clickTarget;
    private final TextView labelView;
    
    private final CheckBox checkBox;
    
    public CheckboxRowView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the row is attached later by whoever places getView() in a
        // layout.
        view = inflater.inflate(ThemeResources.Layout.checkboxRow, null);
        
        clickTarget = view.findViewById(ThemeResources.Id.checkboxRowClickTarget);
        labelView = (TextView)view.findViewById(ThemeResources.Id.checkboxRowLabel);
        checkBox = (CheckBox)view.findViewById(ThemeResources.Id.checkboxRowCheckBox);
    }

    @Override
    public View getView() {
        return view;
    }
    
    /**
     * A resource id of 0 means no label, and GONE makes the hidden label take no space.
     */
    public void setLabel(int label) {
        if (label != 0) {
            labelView.setText(label);
            labelView.setVisibility(View.VISIBLE);
        } else{
            labelView.setVisibility(View.GONE);
        }
    }
    
    public void setOnClickListener(View.OnClickListener listener) {
        clickTarget.setOnClickListener(listener);
    }
    
    public boolean isChecked() {
        // True only when the box is present and ticked.
        return checkBox != null && checkBox.isChecked();
    }
}
