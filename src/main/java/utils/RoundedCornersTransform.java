/*
 * Draws the source into a new bitmap of the same size through a clamped BitmapShader, clipped to a
 * rounded rectangle, then recycles the source and returns the copy to Picasso.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of an image; the radius is a twelfth of the
 * shorter side.
 */
public class RoundedCornersTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // For a 600 by 400 image, the radius is 400 / 12, about 33.3 pixels.
        float radius = Math.min(width, height) / 12f;

        // Falls back to ARGB_8888 when the source reports no config.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap output = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (output != source) {
            // output is always newly created, so this branch always runs.
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key; it can stay fixed because the radius depends
        // only on the image size.
        return "rounded_corners";
    }
}
