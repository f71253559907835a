/*
 * ImageView that paints a circle behind its image: a translucent ring and a filled disc, both in
 * one color. init reads cb_color and cb_pressedRingWidth from XML, defaulting to black and 4dp,
 * then setColor sets both paints. onSizeChanged derives the centre and radii that onDraw uses, and
 * the ring's radius grows by animationProgress, which an ObjectAnimator drives through
 * setAnimationProgress by property name.
 */
package com.ralvatec.bluenote;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

@SuppressWarnings("unused")
public class CircleButton extends ImageView {

	private Paint fillPaint;
	private Paint strokePaint;

	private int radius;
	private int innerRadius;
	private int centerY;
	private int centerX;
	private int color = Color.BLACK;
	private int adjustedColor;
	private float animationProgress;
	private int strokeWidth;

	private ObjectAnimator animator;

	public CircleButton(Context context) {
		super(context);
		init(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring is drawn first so the disc paints over it. With progress 0, a 4 px stroke and a
		// 100 px view, the ring is centred at radius 44 and spans 42 to 46, while the disc has
		// radius 46, so the ring only shows once the progress pushes it outward.
		canvas.drawCircle(centerX, centerY, innerRadius + animationProgress, strokePaint);
		canvas.drawCircle(centerX, centerY, radius - strokeWidth , fillPaint);

		// The image is drawn last so it sits on top of both circles.
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = w / 2;
		centerY = h / 2;

		// Using the shorter side keeps the circle inside the view. For a 100x80 view with a 4 px
		// stroke, radius is 40 and innerRadius is 40 - 4 - 2 = 34.
		radius = Math.min(w,h) / 2;
		innerRadius = (radius - strokeWidth - strokeWidth / 2);
	}

	/**
	 * Returns the current animation progress
	 */
	@SuppressWarnings("unused")
	public float getAnimationProgress() {
		return animationProgress;
	}

	/**
	 * Setter for the "animationProgress" property driven by the animator.
	 */
	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
		// Each animator step must redraw, or the ring would not move.
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		adjustedColor = adjustColor(this.color, 10);

		fillPaint.setColor(this.color);
		strokePaint.setColor(this.color);
		// Set after setColor, because setColor replaces the alpha with the color's own; 75 out of
		// 255 makes the ring translucent.
		strokePaint.setAlpha(75);
		invalidate();
	}

	private void init(Context context, AttributeSet attrs) {
		setScaleType(ScaleType.CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setCropToPadding(true);
		}

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);

		// Converts 4dp to pixels for the screen density, then truncates to an int.
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		int color = Color.BLACK;

		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
			color = array.getColor(R.styleable.CircleButton_cb_color, Color.BLACK);

			// getDimension returns pixels and falls back to the 4dp value when the attribute is
			// absent.
			strokeWidth = (int) array.getDimension(R.styleable.CircleButton_cb_pressedRingWidth, strokeWidth);

			array.recycle();
		}
		setColor(color);

		// Applied after the attributes are read, so the XML width takes effect.
		strokePaint.setStrokeWidth(strokeWidth);

		// Set up the animator to animate the animationProgress
		int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		// The property name binds to get/setAnimationProgress by reflection; the duration is the
		// platform's short animation time.
		this.animator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
		this.animator.setDuration(animTime);
	}

	/**
	 * Lightens a color by adding the factor to each RGB channel
	 */
	private int adjustColor(int color, int factor) {
		// Each RGB channel is capped at 255; for example, red 250 plus 10 becomes 255.
		return Color.argb(
				Math.min(255, Color.alpha(color)),
				Math.min(255, Color.red(color) + factor),
				Math.min(255, Color.green(color) + factor),
				Math.min(255, Color.blue(color) + factor));
	}

}
