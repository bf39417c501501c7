/*
 * Title text view that, when its text does not fit, switches from one ellipsized line to up to two
 * lines at the medium text appearance size. onMeasure measures once, checks the last line for an
 * ellipsis and, if there is one, changes line settings and text size and then measures again. The
 * context passed to the constructor is kept so that size can be read from the theme.
 */
package com.welvelia.android.theme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.actionbar.internal.widget.CapitalizingTextView;

public class SFRDialogTitle extends CapitalizingTextView {
    public static final String EMPTY = "";
    /**
     * Kept for onMeasure, which reads the medium text size from the theme through it.
     */
    private Context context = null;

    public SFRDialogTitle(Context context) {
        super(context);
        this.context = context;
    }

    public SFRDialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SFRDialogTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Layout layout = getLayout();
        if ( layout != null ) {
            final int lineCount = layout.getLineCount();
            if ( lineCount > 0 ) {
                // A count above zero means characters on the last line were replaced by an
                // ellipsis, so the title did not fit.
                final int ellipsisCount = layout.getEllipsisCount( lineCount - 1 );
                if ( ellipsisCount > 0 ) {
                    setSingleLine( false );
                    setMaxLines( 2 );

                    // Switch to the medium text size and re-measure on two lines.
                    TypedArray a = context.obtainStyledAttributes(null, ThemeResources.Styleable.SFRDialogTitle, android.R.attr.textAppearanceMedium,
                            android.R.style.TextAppearance_Medium);
                    // Index 0 of the styleable array with a default of 0; when nothing is found
                    // the current text size stays.
                    int textSize = a.getDimensionPixelSize(0, 0);
                    if (textSize != 0) {
                        // textSize is already expressed in pixels
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                    a.recycle();

                    // Measures again with the two-line limit and new size so the reported
                    // dimensions match what will be drawn.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
