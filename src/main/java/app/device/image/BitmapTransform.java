/*
 * Scales a source bitmap so neither side exceeds the requested size, then has a subclass draw into
 * a new ARGB_8888 bitmap of that clamped size. resizeAndCrop fills the shared fields outWidth,
 * outHeight, source and shader before it calls drawContent, so subclasses read them during that
 * call. Afterwards source is cleared again, but shader keeps the last value.
 * ChangeDispatcher.dispatch is asked first, and when its result is handled that value is returned
 * instead.
 */
package app.device.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

/**
 * transform bitmap & cropped bitmap for view
 */
public abstract class BitmapTransform {
    public static ChangeHolder hookCache;

    public int        outWidth  = 0;
    public int        outHeight = 0;
    public Bitmap     source    = null;
    public BitmapShader shader = null;


    public abstract void drawContent(Canvas c, Bitmap source);

    public Bitmap resizeAndCrop(Bitmap source, int outWidth, int outHeight) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { source,
                new Integer(outWidth), new Integer(outHeight) }, this, hookCache, false, 2048,
                new Class[] { Bitmap.class, Integer.TYPE, Integer.TYPE }, Bitmap.class);
        if (_dr.handled)
            return ((Bitmap) _dr.value);
        Bitmap output = null;
        if (source == null) {
            return null;
        }
        this.source = source;
        // Clamps each side to the source so the image is never scaled up. For example, a 100x60
        // source with 200x40 requested gives outWidth 100 and outHeight 40.
        this.outWidth = (outWidth > source.getWidth()) ? source.getWidth() : outWidth;
        this.outHeight = (outHeight > source.getHeight()) ? source.getHeight() : outHeight;
        // Each axis is scaled on its own, so the aspect ratio is not kept. The example above gives
        // 1.0 and 40/60, about 0.667.
        float scaleWidth = (float) this.outWidth / source.getWidth();
        float scaleHeight = (float) this.outHeight / source.getHeight();
        final Matrix shaderMatrix=new Matrix();
        shaderMatrix.setScale(scaleWidth, scaleHeight);
        // The shader samples the unscaled source through the scale matrix, and CLAMP repeats edge
        // pixels beyond the scaled image.
        shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        // Rebinds the parameter to a scaled copy for drawContent, while this.source still refers
        // to the caller's bitmap.
        source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), shaderMatrix,true);
        output = Bitmap.createBitmap(this.outWidth, this.outHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);
        this.drawContent(c, source);
        // The source field is only non-null while drawContent runs.
        this.source = null;
        return output;
    }

    public BitmapShader getShader(){
        return shader;
    }

    public Bitmap getSource() {
        return source;
    }
}
