/*
 * Tints images for Picasso: transform draws the source onto a new ARGB_8888 bitmap of the same
 * size through a SRC_ATOP filter of color, then recycles the source. With SRC_ATOP each pixel
 * keeps its own alpha but takes the color. key includes color, so results with different tints are
 * cached apart.
 */
package app.image.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

public final class ColorFilterTransformation implements Transformation {
    public int color;

    public ColorFilterTransformation(int color) {
        this.color = color;
    }

    @Override
    public final Bitmap transform(Bitmap bitmap) {
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0F, 0F, paint);
        bitmap.recycle();
        return resultBitmap;
    }

    @Override
    public final String key() {
        return new StringBuilder("ColorFilterTransformation(color=").append(color).append(")").toString();
    }
}
