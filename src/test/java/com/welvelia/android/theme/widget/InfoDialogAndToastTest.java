package com.welvelia.android.theme.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelia.android.theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogAndToastTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(SFRInfoDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int visibility(SFRInfoDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void showsTitleMessageAndTheButtonsGiven() {
        final boolean[] clicked = new boolean[1];
        SFRInfoDialog dialog = new SFRInfoDialog(activity);
        dialog.reset();
        dialog.setTitle(R.string.error_title);
        dialog.setMessage("Le service est indisponible.");
        dialog.setNegativeButton(R.string.theme_btn_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        dialog.show();

        // Expected texts are the default resource values of error_title and theme_btn_close.
        assertEquals("Erreur", text(dialog, R.id.sfrtheme_menu_dialog_header));
        // Only a negative button was set: the primary view stays hidden and the secondary view
        // carries it.
        assertEquals(View.GONE, visibility(dialog, R.id.sfrtheme_menu_dialog_button_primary));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.sfrtheme_menu_dialog_button_secondary));
        assertEquals("Fermer", text(dialog, R.id.sfrtheme_menu_dialog_button_secondary));

        // performClick() is true only when a click listener ran.
        assertTrue(dialog.findViewById(R.id.sfrtheme_menu_dialog_button_secondary).performClick());
        assertTrue(clicked[0]);
    }

    @Test
    public void toastShowsItsTextAndTakesANewOne() {
        SFRToast toast = SFRToast.createToast(activity, "Merci pour votre avis", Toast.LENGTH_LONG);
        toast.show();

        // The SFRToast is checked through the last Toast shown.
        Toast shown = ShadowToast.getLatestToast();
        assertEquals("Merci pour votre avis",
                ((TextView) shown.getView().findViewById(R.id.sfrtheme_menu_toast_dialog_text)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, shown.getDuration());

        // Changing the text after show() updates the toast already shown; it is not shown again.
        toast.setText("Note enregistrée");
        assertEquals("Note enregistrée",
                ((TextView) shown.getView().findViewById(R.id.sfrtheme_menu_toast_dialog_text)).getText().toString());
    }
}
