/*
 * Parses the JSON of a chat tab: a "tree" flag and a list of sections, each with an id and a name.
 * The section list is never null; it is empty when "sections" is absent.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat of a chat tab: its sections, offered as a menu when the chat is a tree.
 */
public class Chat implements Serializable {

    public static class Section implements Serializable {
        private int mId;
        private String mName;

        /**
         * "id" is required: getInt throws JSONException when it is missing or not a number, and
         * that makes the whole Chat constructor fail. A missing name becomes "".
         */
        Section(JSONObject json) throws JSONException {
            mId = json.getInt("id");
            mName = json.optString("name");
        }

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }

    private boolean mTreeSection;
    private ArrayList<Section> mSections = new ArrayList<Section>();

    public Chat(JSONObject json) throws JSONException {
        // optBoolean gives false when "tree" is absent or not a boolean.
        mTreeSection = json.optBoolean("tree");
        JSONArray sections = json.optJSONArray("sections");
        // The null check in the loop condition means an absent or non-array "sections" leaves the
        // list empty instead of throwing.
        for (int i = 0; sections != null && i < sections.length(); i++) {
            mSections.add(new Section(sections.getJSONObject(i)));
        }
    }

    public boolean isTreeSection() {
        return mTreeSection;
    }

    public List<Section> getSections() {
        return mSections;
    }
}
