package cz.nordevio.adamviewer.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The app's design: colours, logo, background, beacon key, plus the choices made in the settings screen
 * (null / 0 when not chosen), which MobileApps.setupDesign applies to the main menu.
 */
public class Config implements Serializable {

    public enum Navigation {TABS, GRID}

    /**
     * Each design maps to the cell shape applyTo sets. LIST has none, so it leaves the menu's
     * shape unchanged.
     */
    public enum MenuDesign {
        LIST(null), CIRCLES(Menu.Shape.CIRCLE), IMAGES(Menu.Shape.AUTO), ROUNDED_IMAGES(Menu.Shape.ROUNDED),
        SQUARED_IMAGES(Menu.Shape.SQUARE), SQUARES(Menu.Shape.SQUARE), WINDOWS(Menu.Shape.SQUARE);

        private final Menu.Shape mShape;

        MenuDesign(Menu.Shape shape) {
            mShape = shape;
        }
    }

    public static class Background implements Serializable {
        private int mShow;
        private String mSrc;

        Background(JSONObject json) {
            mShow = json.optInt("show");
            mSrc = json.optString("src");
        }

        /** 1 when the image is shown. */
        public int getShow() {
            return mShow;
        }

        /** The image path relative to the base URL. */
        public String getSrc() {
            return mSrc;
        }
    }

    private ColorSchema mColorSchema;
    private String mLogo;
    private String mIbeacon;
    private Background mBackground;

    private Navigation mNavigation;
    private MenuDesign mMenuDesign;
    /**
     * Boxed so that null means not chosen. applyTo then leaves the menu's text setting, and
     * isTitles reads null as true.
     */
    private Boolean mTitles;
    private boolean mFontIcons;
    private boolean mBorders;
    private boolean mDrawerOverActionbar;
    private int mNumItemsInGrid;

    public Config(JSONObject json) throws JSONException {
        // "color_schema" is required: getJSONObject throws when it is missing.
        mColorSchema = new ColorSchema(json.getJSONObject("color_schema"));
        mLogo = json.optString("logo");
        // The isNull check comes first so a JSON null is not read as text. A missing, null or
        // empty "ibeacon" all become null.
        mIbeacon = json.isNull("ibeacon") || json.optString("ibeacon").isEmpty() ? null : json.getString("ibeacon");
        // has is also true for a JSON null value, and getJSONObject then throws.
        if (json.has("background")) {
            mBackground = new Background(json.getJSONObject("background"));
        }
    }

    /** Shows the chosen design on the menu. */
    void applyTo(Menu menu) {
        // Each setting is applied only when chosen, so the menu keeps its own values for the rest.
        if (mTitles != null) {
            menu.setText(mTitles);
        }
        // A null navigation leaves both display and shape as the menu has them.
        if (mNavigation == Navigation.TABS) {
            menu.setDisplay(Menu.Display.TAB);
        } else if (mNavigation == Navigation.GRID) {
            // GRID with the LIST design gives a list display. Any other design, or none, gives a
            // grid.
            menu.setDisplay(mMenuDesign == MenuDesign.LIST ? Menu.Display.LIST : Menu.Display.GRID);
            if (mMenuDesign != null && mMenuDesign.mShape != null) {
                menu.setShape(mMenuDesign.mShape);
            }
        }
        // 0 means not chosen; then the menu keeps its column count.
        if (mNumItemsInGrid > 0) {
            menu.setColumns(mNumItemsInGrid);
        }
    }

    public ColorSchema getColorSchema() {
        return mColorSchema;
    }

    /** The logo URL, "" when there is none. */
    public String getLogo() {
        return mLogo;
    }

    /** The beacon SDK app key, or null. */
    public String getIbeacon() {
        return mIbeacon;
    }

    public Background getBackground() {
        return mBackground;
    }

    public void setNavigation(Navigation navigation) {
        mNavigation = navigation;
    }

    /** The chosen menu design, or null. */
    public MenuDesign getMenuDesign() {
        return mMenuDesign;
    }

    public void setMenuDesign(MenuDesign menuDesign) {
        mMenuDesign = menuDesign;
    }

    /** Whether menu cells show their names (yes until chosen otherwise). */
    public boolean isTitles() {
        return mTitles == null || mTitles;
    }

    public void setTitles(boolean titles) {
        mTitles = titles;
    }

    public boolean isFontIcons() {
        return mFontIcons;
    }

    public void setFontIcons(boolean fontIcons) {
        mFontIcons = fontIcons;
    }

    public boolean isBorders() {
        return mBorders;
    }

    public void setBorders(boolean borders) {
        mBorders = borders;
    }

    public boolean isDrawerOverActionbar() {
        return mDrawerOverActionbar;
    }

    public void setDrawerOverActionbar(boolean drawerOverActionbar) {
        mDrawerOverActionbar = drawerOverActionbar;
    }

    public void setNumItemsInGrid(int numItemsInGrid) {
        mNumItemsInGrid = numItemsInGrid;
    }
}
