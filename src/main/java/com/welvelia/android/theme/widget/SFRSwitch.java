/*
 * Draws and drives a sliding on/off switch: a track drawable at the right edge of the view, a
 * thumb drawable that moves along it, and the on or off label centered on the thumb. onMeasure
 * sizes the track and thumb from the wider label, onLayout places the track by gravity and puts
 * the thumb at the end for the checked state, and onDraw paints both. onTouchEvent lets the thumb
 * be dragged and, on release, picks the new state from fling velocity or thumb position; taps go
 * to the button's own click handling.
 */
package com.welvelia.android.theme.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;

import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.util.FontManager;
import com.welvelia.android.theme.util.FontManager.FontStyle;

public class SFRSwitch extends CompoundButton {
	private static final String EMPTY = "";
    private TextPaint textPaint;

    private Drawable thumbDrawable;
    private Drawable trackDrawable;
    private int thumbTextPadding;
    private int switchMinWidth;
    private int switchPadding;
    private CharSequence textOn;
    private CharSequence textOff;

    /**
     * Track size from onMeasure, used by onLayout, onDraw, getThumbScrollRange and
     * getCompoundPaddingRight; 0 until the first measure.
     */
    private int switchWidth;
    private int switchHeight;
    private int thumbWidth; // Does not include padding

    /**
     * Track bounds in view coordinates, set in onLayout and used both to draw and to hit-test the
     * thumb.
     */
    private int trackTop;
    private int trackLeft;
    private int trackBottom;
    private int trackRight;

    private ColorStateList textColors;
    private Layout onLayout;
    private Layout offLayout;

    /**
     * 0 when idle, 1 after a down on the thumb, 2 once the finger has moved past the touch slop
     * and the thumb is being dragged.
     */
    private int touchMode;
    /**
     * Thumb offset in pixels from the track's inner left edge, from 0 to getThumbScrollRange().
     */
    private float thumbPosition;
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Records each event passed to onTouchEvent so a release can read the horizontal fling speed.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();

    /**
     * Scratch rectangle reused for whichever drawable's padding is read, so its contents hold only
     * right after a getPadding call.
     */
    private final Rect padding = new Rect();

    /**
     * Scaled from ViewConfiguration in the constructor: slop in pixels, fling velocity in pixels
     * per second.
     */
    private int touchSlop;
    private int minFlingVelocity;

    private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

    public SFRSwitch(Context context, AttributeSet attrs) {
        // Default values come from the theme's switchStyle attribute.
        this(context, attrs, ThemeResources.Attr.switchStyle);
    }

    public SFRSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setFlags( textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        final Resources res = getResources();
        textPaint.density = res.getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes( attrs, ThemeResources.Styleable.SFRSwitch, defStyle, 0 );
        thumbDrawable = a.getDrawable(1);
        trackDrawable = a.getDrawable(2);
        textOn = a.getText(3);
        textOff = a.getText(4);
        switchPadding = a.getDimensionPixelSize(5, 0);
        switchMinWidth = a.getDimensionPixelSize(7, 0);
        thumbTextPadding = a.getDimensionPixelSize(8, 0);

        // With no label color of its own, labels use the view's text colors.
        final ColorStateList textColor = a.getColorStateList( 9 );
        if (textColor != null) {
            textColors = textColor;
        } else {
            textColors = getTextColors();
        }

        final int textSize = a.getDimensionPixelSize(10, 0);
        // Only a nonzero size that differs from the paint's current size is applied, and a layout
        // pass is requested because label widths drive the switch width.
        if ( (textSize != 0) && (textSize != textPaint.getTextSize() ) ) {
            textPaint.setTextSize( textSize );
            requestLayout();
        }
        
        // Labels always use the regular FontManager typeface; setTypeface later changes only the
        // view's own text, not this paint.
        Typeface tf = FontManager.getTypeface(context, FontStyle.REGULAR);
        textPaint.setTypeface( tf );

        a.recycle();

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        // Refresh display with current params
        refreshDrawableState();
        // Re-applies the checked state now that the drawables exist; onLayout later sets
        // thumbPosition from the measured range.
        setChecked(isChecked());
    }

    /**
     * Builds a layout exactly as wide as the text, rounded up, so onDraw can center the label on
     * the thumb by its width.
     */
    private Layout makeLayout(CharSequence text) {
        return new StaticLayout(text, textPaint,
                (int) FloatMath.ceil(Layout.getDesiredWidth(text, textPaint)),
                Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }

    private boolean isThumbOnRight() {
        // Integer midpoint: with a range of 48 or 49 the thumb counts as right from 24 on.
        return thumbPosition >= (getThumbScrollRange() / 2);
    }

    private int getThumbScrollRange() {
        // trackDrawable is still null when setChecked runs from the superclass constructor, before
        // this class's fields are set; returning 0 also avoids reading padding, which is not yet
        // assigned then.
        if (trackDrawable == null) {
            return 0;
        }
        trackDrawable.getPadding(padding);
        // Free travel inside the track: switchWidth 100, thumbWidth 48 and track padding 2 on each
        // side give 48.
        return switchWidth - thumbWidth - padding.left - padding.right;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Both drawables follow the view's state, so selectors can show checked, pressed or
        // disabled looks.
        int[] myDrawableState = getDrawableState();

        // Set the state of the Drawable
        // Drawable may be null when checked state is set from XML, from super constructor
        if (thumbDrawable != null) thumbDrawable.setState(myDrawableState);
        if (trackDrawable != null) trackDrawable.setState(myDrawableState);

        invalidate();
    }

    /**
     * Leaves room on the right for the switch, plus the text padding when there is text.
     */
    @Override
    public int getCompoundPaddingRight() {
        // switchWidth is 0 before the first measure, so the switch's space is reserved only after
        // onMeasure.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += thumbTextPadding;
        }
        return padding;
    }

    @TargetApi(11)
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Both drawables must be non-null here, since neither is checked.
        thumbDrawable.jumpToCurrentState();
        trackDrawable.jumpToCurrentState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot leaves room for state_checked, which the thumb and track drawables
        // receive in drawableStateChanged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int switchLeft = trackLeft;
        final int switchTop = trackTop;
        final int switchRight = trackRight;
        final int switchBottom = trackBottom;

        // The track fills the bounds computed in onLayout.
        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);

        canvas.save();

        trackDrawable.getPadding(padding);
        final int switchInnerLeft = switchLeft + padding.left;
        final int switchInnerTop = switchTop + padding.top;
        final int switchInnerRight = switchRight - padding.right;
        final int switchInnerBottom = switchBottom - padding.bottom;
        // Clips only horizontally, to the track's inner edges, so any thumb padding that reaches
        // past them is cut off while the full height stays.
        canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);

        thumbDrawable.getPadding(padding);
        // Rounded to the nearest pixel, so 23.6 draws at 24.
        final int thumbPos = (int) (thumbPosition + 0.5f);
        // The thumb drawable is widened by its own padding so its content area is exactly
        // thumbWidth wide.
        final int thumbLeft = switchInnerLeft - padding.left + thumbPos;
        final int thumbRight = switchInnerLeft + thumbPos + thumbWidth + padding.right;

        thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
        thumbDrawable.draw(canvas);

        if (textColors != null) {
            textPaint.setColor(
                    textColors.getColorForState(getDrawableState(), textColors.getDefaultColor()));
        }
        textPaint.drawableState = getDrawableState();

        // The on label shows once the thumb passes the midpoint, so during a drag the label flips
        // as the thumb crosses the middle.
        final Layout switchText = isThumbOnRight() ? onLayout : offLayout;
        // Centers the label on the thumb horizontally and within the track's inner area
        // vertically.
        canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2, (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
        switchText.draw(canvas);

        canvas.restore();
    }

    @TargetApi(14)
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(SFRSwitch.class.getName());
    }

    @TargetApi(14)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SFRSwitch.class.getName());
        // Appends the label for the current state to any existing text with a space, so "Sound"
        // becomes "Sound On".
        CharSequence switchText = isChecked() ? textOn : textOff;
        if (!TextUtils.isEmpty(switchText)) {
            CharSequence oldText = info.getText();
            if (TextUtils.isEmpty(oldText)) {
                info.setText(switchText);
            } else {
                StringBuilder newText = new StringBuilder();
                newText.append(oldText).append(' ').append(switchText);
                info.setText(newText);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Puts the thumb at the end for the checked state now that switchWidth and thumbWidth are
        // known.
        thumbPosition = isChecked() ? getThumbScrollRange() : 0;

        // The track is right-aligned inside the right padding.
        int switchRight = getWidth() - getPaddingRight();
        int switchLeft = switchRight - switchWidth;

        int switchTop = 0;
        int switchBottom = 0;
        // Any vertical gravity other than center or bottom is treated as top.
        switch (getGravity()&Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                // Example: paddings 10 and 10, height 100 and switchHeight 30 give top (10 + 90) /
                // 2 - 15 = 35 and bottom 65.
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
                        switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }

        trackLeft = switchLeft;
        trackTop = switchTop;
        trackBottom = switchBottom;
        trackRight = switchRight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Label layouts are built on the first measure and reused afterwards.
        if (onLayout == null) {
            onLayout = makeLayout(textOn);
        }
        if (offLayout == null) {
            offLayout = makeLayout(textOff);
        }

        trackDrawable.getPadding(padding);

        final int maxTextWidth = Math.max(onLayout.getWidth(), offLayout.getWidth());

        // The track holds two widths of the wider label, four paddings and the track padding, with
        // switchMinWidth as a floor: labels 40 and 30, switchPadding 4 and track padding 2 per
        // side give max(switchMinWidth, 80 + 16 + 4) = 100.
        final int switchWidth = Math.max(switchMinWidth,
                maxTextWidth * 2 + switchPadding * 4 + padding.left + padding.right);
        // Height comes only from the track drawable's intrinsic height.
        final int switchHeight = trackDrawable.getIntrinsicHeight();

        // Thumb content fits the wider label plus padding on both sides, 40 + 8 = 48 in the
        // example above.
        thumbWidth = maxTextWidth + switchPadding * 2;
        
        int measuredWidth = switchWidth;
        int measuredHeight = switchHeight;

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                measuredWidth = Math.min(widthSize, switchWidth);
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                measuredHeight = Math.min(heightSize, switchHeight);
                break;
        }

        // Stored for onLayout, onDraw and the touch code; these values do not depend on the
        // incoming specs.
        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        // Measures with the caller's specs, where compound padding already includes switchWidth,
        // then raises the height to at least the track height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredHeightSigned = getMeasuredHeight();
        if (measuredHeightSigned < switchHeight) {
            setMeasuredDimension(getMeasuredWidth(), switchHeight);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        // Reads the label layouts, so onMeasure must have run first.
        CharSequence text = isChecked() ? onLayout.getText() : offLayout.getText();
        if (!TextUtils.isEmpty(text)) {
            event.getText().add(text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        velocityTracker.addMovement(ev);
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {

                final float x = ev.getX();
                final float y = ev.getY();
                if (isEnabled()) {
                    thumbDrawable.getPadding(padding);
                    // The touch slop widens the hit area by that much on every side.
                    int slop = touchSlop;
                    // Hit area example: trackLeft 200, thumbPosition 0, slop 8, thumbWidth 48 and
                    // no thumb padding accept x strictly between 192 and 248.
                    int thumbTop = trackTop - slop;
                    int thumbLeft = trackLeft + (int) (thumbPosition + 0.5f) - slop;
                    int thumbRight =
                            thumbLeft + thumbWidth + padding.left + padding.right + slop;
                    int thumbBottom = trackBottom + slop;
                    // Only a down on the thumb arms a drag; elsewhere touchMode stays 0 and the
                    // event goes to the button as usual.
                    if (x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom) {
                        touchMode = 1;
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case 1: {
                        final float x = ev.getX();
                        final float y = ev.getY();
                        final float dx = Math.abs(x - lastTouchX);
                        final float dy = Math.abs(y - lastTouchY);
                        // Movement past the slop on either axis starts a drag, and the parent is
                        // stopped from intercepting the rest of the gesture, such as to scroll.
                        if (dx > touchSlop || dy > touchSlop) {
                            touchMode = 2;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            lastTouchX = x;
                            lastTouchY = y;
                            return true;
                        }
                        break;
                    }

                    case 2: {
                        final float x = ev.getX();
                        final int thumbScrollRange = getThumbScrollRange();
                        final float thumbScrollOffset = x - lastTouchX;
                        // The thumb follows the horizontal delta, clamped to 0..range; lastTouchX
                        // moves only when the thumb does, so after reaching an end the finger must
                        // come back to that point before the thumb moves again.
                        float newThumbPos = thumbPosition + thumbScrollOffset;
                        newThumbPos = Math.min(thumbScrollRange, newThumbPos);
                        newThumbPos = Math.max(0, newThumbPos);
                        if (newThumbPos != thumbPosition) {
                            thumbPosition = newThumbPos;
                            lastTouchX = x;
                            invalidate();
                        }
                        // Every move during a drag is consumed so the button never sees it.
                        return true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchMode == 2) {
                    touchMode = 0;
                    // A cancel, or a release while disabled, snaps the thumb back to the current
                    // state.
                    final boolean commitChange =
                            ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

                    // Ignore the child's response; we will handle it ourselves
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Sending a cancel instead of the real up clears the pressed state without
                    // CompoundButton treating the release as a click and toggling.
                    super.onTouchEvent(cancel);
                    cancel.recycle();

                    if (commitChange) {
                        // Velocity in pixels per second: a fast fling decides by direction,
                        // rightward meaning checked, while a slower release picks the nearer end,
                        // so a thumb at 30 of a 48 range ends checked.
                        velocityTracker.computeCurrentVelocity(1000);
                        float xvel = velocityTracker.getXVelocity();

                        final boolean newState;
                        if (Math.abs(xvel) > minFlingVelocity) {
                            newState = xvel > 0;
                        } else {
                            newState = isThumbOnRight();
                        }
                        setChecked(newState);
                    } else {
                        setChecked(isChecked());
                    }
                    return true;
                }
                // A release or cancel without a drag resets the mode and clears the tracker for
                // the next gesture.
                touchMode = 0;
                velocityTracker.clear();
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Moves the thumb to the end that matches the new state and redraws.
        thumbPosition = checked ? getThumbScrollRange() : 0;
        invalidate();
    }
    
	@Override
	public void setTypeface(Typeface typeface, int style) {
		try {
			// Falls back to the framework typeface if FontManager throws; the label paint keeps
			// the typeface set in the constructor.
			FontManager.applyTypeface(this, typeface, style);
		}
		catch (RuntimeException e) {
            super.setTypeface(typeface, style);
		}
	}
	
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the two private drawables schedule and invalidate through this view, which
        // state-animated drawables need.
        return super.verifyDrawable(who) || (who == thumbDrawable) || (who == trackDrawable);
    }
}
