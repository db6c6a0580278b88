/*
 * Custom view that paints one anti-aliased blue circle, filled or stroked. The owner sets the
 * public fields, and onDraw reads them on each pass, so a change shows only after the view is
 * invalidated.
 */
package com.velronor.miniGimbal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The joystick knob: a circle of radius currentL centred at (currentX, currentY).
 */
public class DrawView extends View {
	public float currentX;
	public float currentY;
	public float currentL;
	public Paint.Style paintStyle = Paint.Style.FILL;
	public float strokeWidth;
	private Paint paint = new Paint();

	public DrawView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		paint.setAntiAlias(true);
		paint.setStyle(paintStyle);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(currentX, currentY, currentL, paint);
	}
}
