package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu of a menu or loyalty program tab: its items (each opens a tab) and how they are shown.
 */
public class Menu implements Serializable {

    /**
     * Values must match the "display" strings exactly, in upper case.
     */
    public enum Display {TAB, SIDEMENU, GRID, LIST, ARTICLE}

    /** The shape of the grid cells; AUTO is the image grid that sizes cells by their images. */
    public enum Shape {AUTO, SQUARE, CIRCLE, ROUNDED}

    /**
     * One entry of "items"; its tab id links it to the tab it opens.
     */
    public static class Item implements Serializable {
        private String mName;
        private String mDescription;
        private int mTab;
        private UniImage mImage;

        /**
         * "tab" is required: getInt throws JSONException when it is missing or not a number, and
         * that fails the whole Menu.
         */
        Item(JSONObject json) throws JSONException {
            mName = json.optString("name");
            mDescription = json.optString("description");
            mTab = json.getInt("tab");
            // When present, "image" must be an object, otherwise getJSONObject throws.
            if (json.has("image")) {
                mImage = new UniImage(json.getJSONObject("image"));
            }
        }

        public String getName() {
            return mName;
        }

        /** "" when there is none. */
        public String getDescription() {
            return mDescription;
        }

        /** The id of the tab the item opens. */
        public int getTab() {
            return mTab;
        }

        /** The item's image, or null. */
        public UniImage getImage() {
            return mImage;
        }
    }

    private Display mDisplay;
    private Shape mShape;
    private int mColumns;
    private boolean mText;
    private UniImage mImage;
    private List<Item> mItems = new ArrayList<Item>();

    public Menu(JSONObject json) throws JSONException {
        // A missing key takes the default. An unknown name makes valueOf throw
        // IllegalArgumentException, which is not a JSONException.
        mDisplay = Display.valueOf(json.optString("display", "LIST"));
        mShape = Shape.valueOf(json.optString("shape", "SQUARE"));
        // Without the keys a grid has 3 columns and shows the item names.
        mColumns = json.optInt("columns", 3);
        mText = json.optBoolean("text", true);
        if (json.has("image")) {
            mImage = new UniImage(json.getJSONObject("image"));
        }
        JSONArray items = json.optJSONArray("items");
        // A missing or non-array "items" leaves the list empty.
        for (int i = 0; items != null && i < items.length(); i++) {
            mItems.add(new Item(items.getJSONObject(i)));
        }
    }

    public List<Item> getItems() {
        return mItems;
    }

    public void setItems(List<Item> items) {
        // Copies the list, so later changes to the caller's list do not reach the menu.
        mItems = new ArrayList<Item>(items);
    }

    /** The header image, or null. */
    public UniImage getImage() {
        return mImage;
    }

    /** Items per row of a grid (at least 1). */
    public int getColumns() {
        return mColumns;
    }

    void setColumns(int columns) {
        mColumns = columns;
    }

    /** Whether the grid cells show the item names. */
    public boolean isText() {
        return mText;
    }

    void setText(boolean text) {
        mText = text;
    }

    public Display getDisplay() {
        return mDisplay;
    }

    public void setDisplay(Display display) {
        mDisplay = display;
    }

    public Shape getShape() {
        return mShape;
    }

    void setShape(Shape shape) {
        mShape = shape;
    }
}
