package cz.nordevio.adamviewer.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The app's colours as "#RRGGBB" strings: primary background (bars, buttons) with primary font on it, secondary
 * background (screens) with secondary font on it, and the font colour of the tab strip.
 */
public class ColorSchema implements Serializable {

    private String mBgPrimary;
    private String mBgSecondary;
    private String mFontPrimary;
    private String mFontSecondary;
    private String mFontNavigation;

    public ColorSchema(JSONObject json) {
        mBgPrimary = json.optString("bg_primary");
        mBgSecondary = json.optString("bg_secondary");
        mFontPrimary = json.optString("font_primary");
        mFontSecondary = json.optString("font_secondary");
        mFontNavigation = json.optString("font_navigation");
    }

    public int getBgPrimaryInt() {
        // Color.parseColor throws IllegalArgumentException on an empty or malformed string, so a
        // missing colour key fails only when that colour is read.
        return Color.parseColor(mBgPrimary);
    }

    public int getBgSecondaryInt() {
        return Color.parseColor(mBgSecondary);
    }

    public int getFontPrimaryInt() {
        return Color.parseColor(mFontPrimary);
    }

    public int getFontSecondaryInt() {
        return Color.parseColor(mFontSecondary);
    }

    /** The secondary font colour as a CSS colour. */
    public String getFontSecondaryString() {
        return mFontSecondary;
    }

    public int getFontNavigationInt() {
        return Color.parseColor(mFontNavigation);
    }

    /**
     * A button background: normal and pressed colours, corner radius in px and a border of strokeWidth px in the
     * primary font colour.
     */
    public StateListDrawable getButtonSelector(int normalColor, int pressedColor, float radius, int strokeWidth) {
        StateListDrawable selector = new StateListDrawable();
        // The pressed state must be added before the empty one. StateListDrawable takes the first
        // match, and the empty set matches every state.
        selector.addState(new int[]{android.R.attr.state_pressed}, getShape(pressedColor, radius, strokeWidth));
        selector.addState(new int[]{}, getShape(normalColor, radius, strokeWidth));
        return selector;
    }

    private GradientDrawable getShape(int color, float radius, int strokeWidth) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        // Both states share the same border in the primary font colour.
        shape.setStroke(strokeWidth, getFontPrimaryInt());
        return shape;
    }

    public static boolean isWhite(int color) {
        // Alpha is ignored: 0x00FFFFFF and 0xFFFFFFFF both count as white, 0xFFFFFFFE does not.
        return (color & 0xFFFFFF) == 0xFFFFFF;
    }
}
