package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Recolouring of bitmaps and drawables.
 */
public class GraphicsHelper {

    /**
     * Paints every non-transparent pixel of the (mutable) bitmap in the colour, in place; keepAlpha keeps each
     * pixel's own transparency.
     */
    public static Bitmap changeColor(Bitmap bitmap, int color, boolean keepAlpha) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so memory grows with width * height.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(pixels[i]);
            // Fully transparent pixels stay transparent, so the shape is kept.
            if (alpha != 0) {
                // E.g. colour 0xFFFF0000 on a pixel of alpha 0x80 gives 0x80FF0000. Without
                // keepAlpha, the colour's own alpha is used.
                pixels[i] = keepAlpha ? (color & 0x00FFFFFF) | (alpha << 24) : color;
            }
        }
        // An immutable bitmap throws here.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The colour with its brightness lowered by a fifth.
     */
    public static int darkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // E.g. value 1.0 becomes 0.8. Hue, saturation and alpha are unchanged.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * A private copy of the drawable, painted in the colour (multiply keeps its shading).
     */
    public static Drawable getColoredDrawable(Context context, int drawableRes, int color, boolean multiply) {
        // mutate keeps the filter off other drawables that share this resource's state.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        // SRC_IN replaces the colour and keeps the alpha. MULTIPLY tints over the existing
        // shading.
        drawable.setColorFilter(color, multiply ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
