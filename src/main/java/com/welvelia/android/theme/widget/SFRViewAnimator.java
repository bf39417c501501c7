/*
 * Shows one child of a FrameLayout at a time and animates each switch with one of six presets
 * chosen through setAnimationPreset. setDisplayedChild is the main path: it wraps the index,
 * records the previous and current views, starts the in animation on the new child and the out
 * animation on each other visible child. Flip presets set only an out animation, and FlipListener
 * swaps visibility and chains the in half. When the fade-out ends, the container is hidden and
 * emptied. The add and remove overrides keep displayedChild within the child count.
 */
package com.welvelia.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.welvelia.android.theme.R;
import com.welvelia.android.theme.animation.Rotate3dAnimation;

/**
 * Define custom ViewAnimator based on presets<br>
 * <table border="1" cellpadding="3">
 * <tr><td>1 : Slide Left</td></tr>
 * <tr><td>2 : Slide Right</td></tr>
 * <tr><td>3 : Flip Forward</td></tr>
 * <tr><td>4 : Flip Backward</td></tr>
 * <tr><td>5 : Fade In</td></tr>
 * <tr><td>6 : Fade Out</td></tr>
 * </table>
 */
public class SFRViewAnimator extends android.widget.FrameLayout {
	/**
	 * Empty string
	 */
	private static final String EMPTY = "";

	/**
	 * Index of the shown child. setDisplayedChild keeps it in range, and it returns to 0 whenever
	 * the last child is removed.
	 */
	int displayedChild = 0;

	/**
	 * True until a child has been shown once, and true again after all children are removed. While
	 * it is true, no animation runs unless animateFirstView is set.
	 */
	boolean firstLayout = true;

	/**
	 * When true, even the first display animates; otherwise the first child simply appears.
	 */
	boolean animateFirstView = false;

	/**
	 * Started on the newly shown child. It is null for the flip and fade-out presets, where only
	 * outgoing children animate.
	 */
	Animation inAnimation;

	/**
	 * Started on each other visible child. For the flip presets it is the first half of the flip.
	 */
	Animation outAnimation;

	private Animation slideInLeft;

	private Animation slideOutLeft;

	private Animation slideInRight;

	private Animation slideOutRight;

	private Animation fadeInAnimation = null;

	private Animation fadeOutAnimation = null;

	/**
	 * The view shown before the latest setDisplayedChild call. FlipListener shows it during a
	 * flip's out half and hides it afterwards.
	 */
	View previousView;

	View currentView;

	/**
	 * One listener serves both out-half flips and tells them apart by reference.
	 */
	final FlipListener flipListener = new FlipListener();

	/**
	 * The flip animations are built only when preset 3 or 4 is first chosen, so they stay null
	 * until then.
	 */
	Rotate3dAnimation flipOutForward;

	Rotate3dAnimation flipInForward;

	Rotate3dAnimation flipOutBackward;

	Rotate3dAnimation flipInBackward;

	public SFRViewAnimator(final Context context) {
		// Delegates with null attributes so both constructors load the same animations.
		this(context, null);
	}

	public SFRViewAnimator(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Load animations
		this.slideInLeft = AnimationUtils.loadAnimation(context, R.anim.sfrtheme_layout_slideinleft);
		// The slide animations are loaded here, while the fade and flip animations are built on
		// first use.
		this.slideOutLeft = AnimationUtils.loadAnimation(context, R.anim.sfrtheme_layout_slideoutleft);
		this.slideInRight = AnimationUtils.loadAnimation(context, R.anim.sfrtheme_layout_slideinright);
		this.slideOutRight = AnimationUtils.loadAnimation(context, R.anim.sfrtheme_layout_slideoutright);

		// Preset 0 falls to the default case, so a new animator switches children without
		// animation until a preset is chosen.
		this.setAnimationPreset(0);
	}

	private View getCurrentView() {
		// Returns null when displayedChild is past the end, for example when there are no
		// children.
		return this.getChildAt(this.displayedChild);
	}

	public final Animation getFadeInAnimation() {
		if (this.fadeInAnimation == null) {
			// Fill-after keeps the final alpha once the fade ends. The duration resource is shared
			// with the fade-out and both flips.
			this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
			this.fadeInAnimation.setDuration(
					this.getContext().getResources().getInteger(R.integer.sfrtheme_layout_fadeDuration));
			this.fadeInAnimation.setFillAfter(true);
			this.fadeInAnimation.setRepeatCount(0);
			// This listener shows the whole animator and makes it clickable when the fade-in
			// starts.
			this.fadeInAnimation.setAnimationListener(new FadeListener());
		}
		return this.fadeInAnimation;
	}

	/**
	 * Set an animation preset
	 *
	 * @param preset
	 *            the animation to be used
	 */
	public final void setAnimationPreset(final int preset) {
		// Example: preset 3 sets in to null and out to flipOutForward, so setDisplayedChild(1)
		// flips the old child out while child 1 waits hidden. Any other value, including 0, clears
		// both animations.
		switch (preset) {
		case 1:
			// Apply left slide animation
			this.inAnimation = this.slideInLeft;
			this.outAnimation = this.slideOutLeft;
			break;
		case 2:
			// Apply right slide animation
			this.inAnimation = this.slideInRight;
			this.outAnimation = this.slideOutRight;
			break;
		case 3:
			// Apply forward flip animation
			if (this.flipOutForward == null) {
				final int duration =
						this.getContext().getResources().getInteger(R.integer.sfrtheme_layout_fadeDuration);
				this.flipOutForward = new Rotate3dAnimation(0.0F, -90.0F);
				this.flipOutForward.setDuration(duration);
				this.flipOutForward.setFillAfter(true);
				this.flipOutForward.setInterpolator(new AccelerateDecelerateInterpolator());
				// Only the out half has a listener, because FlipListener starts the in half when
				// the out half ends.
				this.flipOutForward.setAnimationListener(this.flipListener);

				this.flipInForward = new Rotate3dAnimation(90.0F, 0.0F);
				this.flipInForward.setDuration(duration);
				this.flipInForward.setFillAfter(true);
				this.flipInForward.setInterpolator(new AccelerateDecelerateInterpolator());
			}

			// No in animation is set, so setDisplayedChild starts nothing on the new child; its
			// half of the flip is chained from FlipListener.
			this.inAnimation = null;
			this.outAnimation = this.flipOutForward;
			break;
		case 4:
			// Apply backward flip animation
			if (this.flipOutBackward == null) {
				final int duration =
						this.getContext().getResources().getInteger(R.integer.sfrtheme_layout_fadeDuration);
				// Mirrors the forward flip with the angle signs reversed.
				this.flipOutBackward = new Rotate3dAnimation(0.0F, 90.0F);
				this.flipOutBackward.setDuration(duration);
				this.flipOutBackward.setFillAfter(true);
				this.flipOutBackward.setInterpolator(new AccelerateDecelerateInterpolator());
				this.flipOutBackward.setAnimationListener(this.flipListener);

				this.flipInBackward = new Rotate3dAnimation(-90.0F, 0.0F);
				this.flipInBackward.setDuration(duration);
				this.flipInBackward.setFillAfter(true);
				this.flipInBackward.setInterpolator(new AccelerateDecelerateInterpolator());
			}

			this.inAnimation = null;
			this.outAnimation = this.flipOutBackward;
			break;
		case 5:
			// Apply fade in animation
			this.inAnimation = this.getFadeInAnimation();
			this.outAnimation = null;
			break;
		case 6:
			// Apply fade out animation
			this.inAnimation = null;
			// When this fade ends, FadeListener hides the animator and removes every child.
			this.outAnimation = this.getFadeOutAnimation();
			break;
		default:
			this.inAnimation = null;
			this.outAnimation = null;
			break;
		}
	}

	/**
	 * Add a view to in layout
	 *
	 * @param child
	 *            view to be added
	 * @param index
	 *            index position
	 * @param params
	 *            the layout parameters to associate with the layout
	 */
	@Override
	public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
		// The first child becomes visible and later children start hidden, so only one child shows
		// until setDisplayedChild runs.
		super.addView(child, index, params);

		if (this.getChildCount() == 1) {
			child.setVisibility(View.VISIBLE);
		} else {
			child.setVisibility(View.GONE);
		}

		// An insert at or before the shown index moves the shown child right. Example: showing 2,
		// inserting at 0 gives 3. Appending (index -1) never shifts. Adding a first child at index
		// 0 shifts to 1, which wraps back to 0.
		if (index >= 0 && this.displayedChild >= index) {
			this.setDisplayedChild(this.displayedChild + 1);
		}
	}

	public final Animation getFadeOutAnimation() {
		if (this.fadeOutAnimation == null) {
			// Fill-after keeps the animator transparent until FadeListener hides it.
			this.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			this.fadeOutAnimation.setDuration(
					this.getContext().getResources().getInteger(R.integer.sfrtheme_layout_fadeDuration));
			this.fadeOutAnimation.setFillAfter(true);
			this.fadeOutAnimation.setRepeatCount(0);
			this.fadeOutAnimation.setAnimationListener(new FadeListener());
		}
		return this.fadeOutAnimation;
	}

	/**
	 * Set which child view will be displayed
	 *
	 * @param whichChild
	 *            the index of the child view to display
	 */
	public final void setDisplayedChild(final int whichChild) {
		// Out-of-range indexes wrap. With 3 children, 3 becomes 0 and -1 becomes 2.
		this.displayedChild = whichChild;

		if (whichChild >= this.getChildCount()) {
			this.displayedChild = 0;
		} else if (whichChild < 0) {
			this.displayedChild = this.getChildCount() - 1;
		}

		// Focus is checked before any child is hidden, so it can be moved to the newly shown child
		// afterwards.
		final boolean hasFocus = this.getFocusedChild() != null;

		final int index = this.displayedChild;
		final boolean animate = !this.firstLayout || this.animateFirstView;

		// These two fields are shared with FlipListener, which reads them when the out half of a
		// flip starts and ends.
		this.previousView = this.currentView;
		this.currentView = this.getCurrentView();

		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = this.getChildAt(i);
			if (i == index) {
				if (animate && this.inAnimation != null) {
					child.startAnimation(this.inAnimation);
				} else {
					child.clearAnimation();
				}

				// During a flip the new child stays hidden until the out-half, started below on the
				// previous child, ends and FlipListener shows it; with no other child to flip out
				// (the same child shown again, or the previous one removed) it shows at once.
				if (animate && this.previousView != child && this.indexOfChild(this.previousView) >= 0
						&& this.outAnimation != null
						&& (this.outAnimation == this.flipOutBackward
								|| this.outAnimation == this.flipOutForward)) {
					// keep invisible for flip animation
					child.setVisibility(View.GONE);
				} else {
					child.setVisibility(View.VISIBLE);
				}
				this.firstLayout = false;
			} else {

				// The previous child is made visible even if it was hidden, so the check below
				// starts the flip's out half on it.
				if (this.previousView == child && this.outAnimation != null
						&& (this.outAnimation == this.flipOutBackward
								|| this.outAnimation == this.flipOutForward)) {
					// keep previous view visible for flip animation
					child.setVisibility(VISIBLE);
				}

				// Visible children get the out animation. Without an animation they are cleared
				// and hidden at once.
				if (animate && this.outAnimation != null && child.getVisibility() == View.VISIBLE) {
					child.startAnimation(this.outAnimation);
				} else {
					child.clearAnimation();
					child.setVisibility(View.GONE);
				}
			}
		}

		if (hasFocus) {
			this.requestFocus(FOCUS_FORWARD);
		}
	}

	@Override
	public int getBaseline() {
		// Uses the shown child's baseline so the animator aligns like that child in
		// baseline-aligned parents, falling back to FrameLayout's baseline when nothing is shown.
		return this.getCurrentView() != null ? this
				.getCurrentView()
				.getBaseline() : super.getBaseline();
	}

	@Override
	public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Reports itself as a ViewAnimator to accessibility services.
		event.setClassName(ViewAnimator.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(ViewAnimator.class.getName());
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Resetting firstLayout means the next child shown will not animate.
		this.displayedChild = 0;
		this.firstLayout = true;
	}

	@Override
	public void removeView(final View view) {
		final int index = this.indexOfChild(view);
		if (index >= 0) {
			// Removal by view goes through removeViewAt, so the shown index is fixed in one place.
			this.removeViewAt(index);
		}
	}

	@Override
	public void removeViewAt(final int index) {
		super.removeViewAt(index);
		final int childCount = this.getChildCount();

		// Example: with 3 children showing 2, removing 2 leaves 2 children and shows 1. With 3
		// children showing 1, removing 1 reshows slot 1, which now holds the old child 2.
		if (childCount == 0) {
			this.displayedChild = 0;
			this.firstLayout = true;
		} else if (this.displayedChild >= childCount) {
			this.setDisplayedChild(childCount - 1);
		} else if (this.displayedChild == index) {
			this.setDisplayedChild(this.displayedChild);
		}
	}

	@Override
	public void removeViewInLayout(final View view) {
		// In-layout removals are routed through the same index fix-up as removeView.
		this.removeView(view);
	}

	@Override
	public void removeViews(final int start, final int count) {
		super.removeViews(start, count);
		if (this.getChildCount() == 0) {
			this.displayedChild = 0;
			this.firstLayout = true;
		} else if (this.displayedChild >= start && this.displayedChild < start + count) {
			this.setDisplayedChild(this.displayedChild);
		}
	}

	@Override
	public void removeViewsInLayout(final int start, final int count) {
		this.removeViews(start, count);
	}

	final class FadeListener implements Animation.AnimationListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnimationStart(final Animation animation) {
			// This listener acts on the container, not a child: fade-in shows it and enables
			// clicks, and fade-out disables clicks as it begins.
			if (animation == SFRViewAnimator.this.fadeInAnimation) {
				SFRViewAnimator.this.setVisibility(View.VISIBLE);
				SFRViewAnimator.this.setClickable(true);
			} else if (animation == SFRViewAnimator.this.fadeOutAnimation) {
				SFRViewAnimator.this.setClickable(false);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnimationRepeat(final Animation animation) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnimationEnd(final Animation animation) {
			if (animation == SFRViewAnimator.this.fadeOutAnimation) {
				SFRViewAnimator.this.setVisibility(View.GONE);
				// removeAllViews also resets displayedChild and firstLayout, so the next content
				// shows without animation.
				SFRViewAnimator.this.removeAllViews();
			}
		}
	}

	final class FlipListener implements Animation.AnimationListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnimationStart(final Animation animation) {
			// As the out half starts, the previous view is shown and the current one is hidden, so
			// only the outgoing view turns.
			if (animation == SFRViewAnimator.this.flipOutForward || animation == SFRViewAnimator.this.flipOutBackward) {
				if (SFRViewAnimator.this.previousView != null) {
					SFRViewAnimator.this.previousView.setVisibility(VISIBLE);
				}
				SFRViewAnimator.this.currentView.setVisibility(GONE);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnimationRepeat(final Animation animation) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnimationEnd(final Animation animation) {
			// As the out half ends, the current view is shown and the previous one hidden. Then
			// the matching in half starts: forward pairs with forward and backward with backward.
			if (animation == SFRViewAnimator.this.flipOutForward || animation == SFRViewAnimator.this.flipOutBackward) {
				SFRViewAnimator.this.currentView.setVisibility(VISIBLE);
				if (SFRViewAnimator.this.previousView != null) {
					SFRViewAnimator.this.previousView.setVisibility(GONE);
				}
				if (animation == SFRViewAnimator.this.flipOutForward) {
					SFRViewAnimator.this.currentView.startAnimation(SFRViewAnimator.this.flipInForward);
				} else {
					SFRViewAnimator.this.currentView.startAnimation(SFRViewAnimator.this.flipInBackward);
				}
			}
		}
	}
}
