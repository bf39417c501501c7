package com.welvelia.android.theme.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.welvelia.android.theme.R;
import com.welvelia.android.theme.view.CheckboxRowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give the real Paint and Typeface, so fake bold is set as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemedWidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void themedTextKeepsTheBoldStyleOfItsLayout() {
        // The layout asks for bold with the regular theme font; fake bold shows the style survived
        // the font change.
        SFRTextView text = new SFRTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textStyle, "bold")
                .addAttribute(R.attr.themeFont, "regular").build());

        assertTrue(text.getPaint().isFakeBoldText());
    }

    @Test
    public void flipAnimatorShowingItsChildAgainKeepsItVisible() {
        SFRViewAnimator animator = new SFRViewAnimator(activity);
        View first = new View(activity);
        View second = new View(activity);
        animator.addView(first);
        animator.addView(second);
        animator.setAnimationPreset(3);
        animator.setDisplayedChild(1);

        // Asking again for the child already shown must leave it visible.
        animator.setDisplayedChild(1);

        assertEquals(View.VISIBLE, second.getVisibility());
    }

    @Test
    public void checkboxRowReadsItsBoxAsTicked() {
        CheckboxRowView row = new CheckboxRowView(activity);
        ((CheckBox) row.getView().findViewById(R.id.checkboxRowCheckBox)).setChecked(true);

        assertTrue(row.isChecked());
    }
}
