/*
 * Runs a looping loading animation on two image views found inside a parent view. The big view
 * grows from 0.2 to full scale and back while the small view shrinks and regrows in the opposite
 * phase, each cycle lasting one second. The parent passed to the constructor must contain both
 * ids. start then builds and runs the animator set, which repeats until its animators are
 * cancelled.
 */
package com.soldalin.miss.settingView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.soldalin.miss.R;

/**
 * 动画加载界面
 */
public class ScreenLoadingView {

	private ImageView bigImageView;
	private ImageView smallImageview;

	private static final float LARGESCALL = 1.0f;
	private static final float SMALLSCALL = 0.2f;

	private static final float NORMALSCALL = 1.0f;

	private static final float INNORMALSCALL = 1.0f;
	
	public ScreenLoadingView(View parentView) {
		bigImageView = (ImageView) parentView.findViewById(R.id.big);
		smallImageview = (ImageView) parentView.findViewById(R.id.small);
	}

	public void start() {
		startAnimation(bigImageView, smallImageview);
	}

	private void startAnimation(ImageView bigView, ImageView smallView) {
		AnimatorSet wholeSet = new AnimatorSet();
		// Both alpha constants are 1.0, so the alpha keyframes are 1, 1, 1 and opacity stays full
		// throughout.
		ObjectAnimator animatorBigAlpha = ObjectAnimator.ofFloat(bigImageView,
				"alpha", INNORMALSCALL, NORMALSCALL, INNORMALSCALL);
		ObjectAnimator animatorSmallAlpha = ObjectAnimator.ofFloat(
				smallImageview, "alpha", NORMALSCALL, INNORMALSCALL,
				NORMALSCALL);
		// The big view's keyframes are 0.2, 1.0, 0.2: it reaches full size at the half-second mark
		// and shrinks back. The small view runs 1.0, 0.2, 1.0, the reverse.
		ObjectAnimator animatorBigScaleX = ObjectAnimator.ofFloat(bigImageView,
				"scaleX", SMALLSCALL, LARGESCALL, SMALLSCALL);
		ObjectAnimator animatorSmallScaleX = ObjectAnimator.ofFloat(
				smallImageview, "scaleX", LARGESCALL, SMALLSCALL, LARGESCALL);
		ObjectAnimator animatorBigScaleY = ObjectAnimator.ofFloat(bigImageView,
				"scaleY", SMALLSCALL, LARGESCALL, SMALLSCALL);
		ObjectAnimator animatorSmallScaleY = ObjectAnimator.ofFloat(
				smallImageview, "scaleY", LARGESCALL, SMALLSCALL, LARGESCALL);

		// An infinite repeat count makes the loop endless until the animators are cancelled.
		animatorBigAlpha.setRepeatCount(ValueAnimator.INFINITE);
		animatorSmallAlpha.setRepeatCount(ValueAnimator.INFINITE);
		animatorBigScaleX.setRepeatCount(ValueAnimator.INFINITE);
		animatorSmallScaleX.setRepeatCount(ValueAnimator.INFINITE);
		animatorBigScaleY.setRepeatCount(ValueAnimator.INFINITE);
		animatorSmallScaleY.setRepeatCount(ValueAnimator.INFINITE);

		// All six durations must stay equal, or the two views drift out of phase across repeats.
		animatorBigAlpha.setDuration(1000);
		animatorSmallAlpha.setDuration(1000);
		animatorBigScaleX.setDuration(1000);
		animatorSmallScaleX.setDuration(1000);
		animatorBigScaleY.setDuration(1000);
		animatorSmallScaleY.setDuration(1000);

		// The set passes this linear interpolator to each child animator, so scale changes at a
		// constant rate instead of easing in and out.
		wholeSet.setInterpolator(new LinearInterpolator());
		// Chaining with() makes all six animators start together. With equal durations and endless
		// repeats, the two views stay in lock step.
		wholeSet.play(animatorBigAlpha).with(animatorSmallAlpha)
				.with(animatorBigScaleX).with(animatorSmallScaleX)
				.with(animatorBigScaleY).with(animatorSmallScaleY);
		wholeSet.start();
	}
}
