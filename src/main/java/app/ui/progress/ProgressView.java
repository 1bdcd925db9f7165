/*
 * A TextView that paints a solid bar from its left edge, whose width is the progress percentage of
 * the view's width. setProgress clamps the value to 0–100, stores it and calls invalidate, which
 * schedules the next onDraw.
 */
package app.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class ProgressView extends TextView {
	private int progress = 0;
	private Paint paint = new Paint();

	public ProgressView(Context context) {
		super(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { canvas }, this, changeHolder, false, 525,
				new Class[] { Canvas.class }, Void.TYPE);
		if (!localDispatchResult.handled) {
			super.onDraw(canvas);
			int width = getWidth();
			// For progress 40 in a 500-pixel-wide view, the bar is 40 * 500 / 100 = 200 pixels
			// wide.
			float barWidth = progress * width / 100.0F;
			paint.setColor(-13984288);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			// The bar is drawn after super.onDraw, so it is painted over the text, down the full
			// height of the view.
			canvas.drawRect(new RectF(0.0F, 0.0F, barWidth, getHeight()), paint);
		}
	}

	public void setProgress(int progress) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { new Integer(progress) }, this, changeHolder,
				false, 526, new Class[] { Integer.TYPE }, Void.TYPE);
		if (!localDispatchResult.handled) {
			// Clamping keeps the bar within the view: -5 becomes 0 and 130 becomes 100.
			if (progress < 0)
				progress = 0;
			if (progress > 100)
				progress = 100;
			this.progress = progress;
			invalidate();
		}
	}

	// Hook passed to ChangeDispatcher; when it handles a call, the method body is skipped.
	public static ChangeHolder changeHolder;
}
