/*
 * Builds the item list of a content tab from a JSON array, one UniItem per element; a null array
 * leaves the list empty, and an element that is not an object throws JSONException.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of a content tab.
 */
public class Uni implements Serializable {

    private ArrayList<UniItem> mUniItems = new ArrayList<UniItem>();

    public Uni(JSONArray json) throws JSONException {
        for (int i = 0; json != null && i < json.length(); i++) {
            mUniItems.add(new UniItem(json.getJSONObject(i)));
        }
    }

    public List<UniItem> getUniItems() {
        return mUniItems;
    }
}
