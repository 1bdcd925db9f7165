/*
 * Fills the whole clamped output with a rounded rectangle painted through the scaled shader from
 * BitmapTransform, using the corner radius given to the constructor.
 */
package app.device.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class RoundedTransform extends BitmapTransform{

	public static ChangeHolder reflectCache;
	/**
	 * Corner radius in canvas pixels, used for both the x and y radii.
	 */
	private int radius;
	public RoundedTransform(int radius){
		this.radius =radius;
	}
	@Override
	public void drawContent(Canvas canvas, Bitmap source) {
		DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { canvas, source }, this, RoundedTransform.reflectCache, false,
				2047, new Class[] { Canvas.class, Bitmap.class }, Void.TYPE);
		if (_dr.handled)
			return;
		// Clears to transparent so the corners outside the rounded rectangle stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		Paint p = new Paint();
		p.setAntiAlias(true);
		if (getShader() != null) {
			p.setShader(getShader());
		}
		// Spans the whole output. For example, a 100x40 output with radius 8 rounds each corner by
		// 8 pixels.
		RectF rect = new RectF(0,0, outWidth, outHeight);
		canvas.drawRoundRect(rect, radius, radius, p);
		// With SRC_IN, later drawing with this paint keeps only pixels the rounded rectangle
		// covered.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		final Rect src = new Rect();
		final Rect dst = new Rect();
		canvas.drawBitmap(source, src, dst, p);
		return;
	}

}
