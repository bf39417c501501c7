package com.welvelia.android.theme.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.theme.ThemeResources;

/**
 * Ligne d'information avec une ou plusieurs valeurs.
 * Les labels d'information peuvent etre places devant les valeurs.
 *
 */
public final class ValueRowView implements ViewProvider {
    protected static final String TAG = "";
    
    private View view;
    private final TextView valueView;
    private LinearLayout valueContainer;
    
    public ValueRowView(Context context) {
        // charger le layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row starts with the layout's own values; the handles are looked up once and reused
        // by every setter.
        view = inflater.inflate(ThemeResources.Layout.valueRow, null);
        // rien a faire de particulier ici, recuperer les handles uniquement
        valueView = (TextView)view.findViewById(ThemeResources.Id.rowValue);
        valueContainer = (LinearLayout) view.findViewById(ThemeResources.Id.rowValueContainer);
        
    }

    /**
     * A zero resource id hides the label instead of showing an empty one, and GONE frees its
     * space.
     */
    private static void setLabel(TextView label, int labelId) {
        if (labelId != 0) {
            // une valeur est renseignee
            label.setText(labelId);
            label.setVisibility(View.VISIBLE);
        } else {
            // pas de valeur
            label.setVisibility(View.GONE);
        }
    }
    
    @Override
    public View getView() {
        return view;
    }
    
    /**
     * Zero hides the value view; any other number is taken as a string resource id.
     */
    public void setValue(int value) {
        if (value != 0) {
            valueView.setText(value);
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Positionne une ou plusieurs paires de labels info + valeur.
     * @param values Valeurs des couples libelle valeur a afficher
     */
    public void setValues(int... values) {
        if (values == null) {
            return;
        }
        
        // The container children are used in pairs, label then value, and values follow the same
        // order.
        final int existingContainers = valueContainer.getChildCount();
        final int maxindex = existingContainers - values.length;
        
        if (maxindex >= 0) {
            // N vues réservées, au plus N libellés à afficher. Ok.
            for (int i = 0; i < values.length - 1; ) {
                TextView infoView = (TextView)valueContainer.getChildAt(i++);
                setLabel(infoView, values[i-1]);
                infoView = (TextView)valueContainer.getChildAt(i++);
                setLabel(infoView, values[i-1]);
            }
            // masquer le surplus
            for (int i = values.length; i < existingContainers; i++) {
                valueContainer.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            // N vues réservées, M > N  libellés à afficher. Ajout des containers.
            // mise à jour des containers existants
            for (int i = 0; i < existingContainers - 1; ) {
                TextView infoView = (TextView)valueContainer.getChildAt(i++);
                setLabel(infoView, values[i-1]);
                infoView = (TextView)valueContainer.getChildAt(i++);
                setLabel(infoView, values[i-1]);
            }
            // création et mise à jour des nouveaux containers
            // par paire de libellés
            for (int i = existingContainers; i < values.length-1; ) {
                // vue de base utilisée pour la création
                final LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the layout params of the resource root are not
                // applied.
                TextView infoView = (TextView)inflater.inflate(ThemeResources.Layout.valueRowInfo, null);
                // ajout d'un espacement MANUEL
                final TextView spacerView = (TextView)inflater.inflate(ThemeResources.Layout.valueRowSpacer, null);
                
                // ajout de la vue
                valueContainer.addView(infoView);
                valueContainer.addView(spacerView);
                
                // position dans nouvelle liste pour les libellés
                int curPairIdx = valueContainer.getChildCount();
                // les deux vues ajoutées sont à curPairIdx-2 et curPairIdx-1
                
                // positionnement des label en conséquence
                setLabel((TextView)valueContainer.getChildAt(curPairIdx - 2), values[i++]);
                setLabel((TextView)valueContainer.getChildAt(curPairIdx - 1), values[i++]);
            }
        }
        
    }
}
