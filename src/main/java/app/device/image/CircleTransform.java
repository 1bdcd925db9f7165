/*
 * Draws a circle centred in the output, filled through the scaled shader set up by
 * BitmapTransform, with a radius of half the shorter output side.
 */
package app.device.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

/**
 * transform bitmap & cropped bitmap for view
 */
public class CircleTransform extends BitmapTransform {
	public static ChangeHolder reflectCache;

	@Override
	public void drawContent(Canvas canvas, Bitmap source) {
		DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { canvas, source }, this, CircleTransform.reflectCache, false,
				2046, new Class[] { Canvas.class, Bitmap.class }, Void.TYPE);
		if (_dr.handled)
			return;
		// Clears to fully transparent so pixels outside the circle stay transparent in the
		// returned bitmap.
		canvas.drawARGB(0, 0, 0, 0);
		Paint p = new Paint();
		p.setAntiAlias(true);
		if (getShader() != null) {
			p.setShader(getShader());
		}
		float centerX;
		centerX = outWidth / 2.0F;
		// Takes half the smaller side. For example, a 100x40 output gives radius 20 centred at
		// (50, 20).
		float radius = (float) outWidth / 2;
		if (radius > (float) outHeight / 2) {
			radius = (float) outHeight / 2;
		}
		canvas.drawCircle(centerX, (float) outHeight / 2, radius, p);
		// With SRC_IN, later drawing with this paint keeps only pixels where the circle already
		// drew.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		final Rect src = new Rect();
		final Rect dst = new Rect();
		canvas.drawBitmap(source, src, dst, p);
		return;
	}
};
