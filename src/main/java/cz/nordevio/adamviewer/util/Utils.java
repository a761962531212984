package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Page;

/**
 * Screen size and image helpers.
 */
public class Utils {

    /**
     * Image variants; a page holds a single image URL, used for every size.
     */
    public enum ImageSize {full}

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel; e.g. 16 dp at density 2.0 gives 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        // Uses the system's display metrics, not a given context's resources.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Screen width (x) and height (y) in pixels.
     */
    public static Point getScreenDimensions() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The page's image URL, or null when it has none.
     */
    public static String getImageUrl(Page page, ImageSize size) {
        // size is not used; every size gives the same URL.
        String url = page.getImage();
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        return url;
    }

    /**
     * Shows the bitmap as wide as the screen, with the height keeping its aspect ratio.
     */
    public static void resizeImageToFullscreen(BaseFragmentActivity activity, ImageView imageView, Bitmap bitmap) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer math rounds down; e.g. a 1080 px screen and an 800x600 bitmap give 810. The
        // bitmap width must be above 0.
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        // FIT_XY stretches without distortion because the view already has the bitmap's ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
    }
}
