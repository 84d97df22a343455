/*
 * Builds view animations from Android's built-in fade and slide resources and can attach a
 * listener that shows the view when the animation starts or sets it to GONE when it ends.
 * getAnimation loads the resource with the view's context. It then applies the duration and an
 * optional start offset, and attaches at most one of the two listeners. The listener factories
 * return new listener instances that keep a reference to the view they change.
 */
package brasil.leonardo.cifras.library.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Animations {

	public static final int SHORT_DEFAULT_DURATION = 1000;
	public static final int MEDIUM_DEFAULT_DURATION = 2000;
	public static final int LONG_DEFAULT_DURATION = 4000;
	public static final int VERY_LONG_DEFAULT_DURATION = 6000;
	public static final int VERY_SHORT_DEFAULT_DURATION = 500;

	public static final int FADE_IN = android.R.anim.fade_in;
	public static final int FADE_OUT = android.R.anim.fade_out;
	public static final int SLIDE_IN = android.R.anim.slide_in_left;
	public static final int SLIDE_OUT = android.R.anim.slide_out_right;

	public static Animation getAnimation(View view, long duration, int animationType, long delay, boolean disappearAtEnd, boolean appearAtStart) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), animationType);
		// Zero or a negative duration falls back to MEDIUM_DEFAULT_DURATION, so getAnimation(view,
		// 0, FADE_IN, 0, false, false) runs for 2000 ms.
		if (duration > 0)
			animation.setDuration(duration);
		else
			animation.setDuration(Animations.MEDIUM_DEFAULT_DURATION);
		if (delay > 0) {
			// The offset counts from when the view starts the animation, so a delay of 500 starts
			// it half a second after startAnimation.
			animation.setStartOffset(delay);
		}
		// An animation holds a single listener, so when both flags are true the view is made
		// visible at the start but is not hidden at the end.
		if(appearAtStart)
			animation.setAnimationListener(appearAtStartListener(view));
		else if(disappearAtEnd)
			animation.setAnimationListener(disapearAtEndListener(view));
		return animation;
	}

	public static DisapearAtEndListener disapearAtEndListener(View view) {
		return new DisapearAtEndListener(view);
	}

	public static AppearAtStartListener appearAtStartListener(View view) {
		return new AppearAtStartListener(view);
	}

	static class AppearAtStartListener implements Animation.AnimationListener {

		View view;

		public AppearAtStartListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationStart(Animation arg0) {
			// Making the view visible here lets a fade-in run on a view that was hidden before
			// startAnimation.
			view.setVisibility(View.VISIBLE);
		}
	}

	public static class DisapearAtEndListener implements Animation.AnimationListener {

		View view;

		public DisapearAtEndListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// GONE also removes the view from layout, so surrounding views take its space once the
			// animation finishes.
			view.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	}
}
