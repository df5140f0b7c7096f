/*
 * Draws an ImageView through a rounded-rectangle clip, with the four corner radii set in dp.
 */
package com.soldalin.miss.settingView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners, each with its own radius.
 */
public class SelectableRoundedImageView extends ImageView {
	/**
	 * Uses Path's layout of an x and a y radius per corner, in the order top-left, top-right,
	 * bottom-right, bottom-left. All radii are zero until set, which gives square corners.
	 */
	private final float[] radii = new float[8];
	private final Path clip = new Path();

	public SelectableRoundedImageView(Context context) {
		super(context);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Radii in dp of the top-left, top-right, bottom-right and bottom-left corners. */
	public void setCornerRadiiDP(float leftTop, float rightTop, float rightBottom, float leftBottom) {
		float density = getResources().getDisplayMetrics().density;
		float[] corners = { leftTop, rightTop, rightBottom, leftBottom };
		for (int i = 0; i < corners.length; i++) {
			// Each corner's dp value becomes both its x and its y radius: at density 2, 8 dp fills
			// both slots with 16 px.
			radii[2 * i] = radii[2 * i + 1] = corners[i] * density;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
