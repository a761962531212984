package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A piece of a page ("text", "html" or "image") or an image of a photo tab.
 */
public class Content implements Serializable {

    private String mType;
    private String mText;
    private String mUrl;
    private String mDescription;

    public Content(JSONObject json) {
        // A missing type reads as "", which matches none of "text", "html" or "image".
        mType = json.optString("type");
        mText = json.optString("text");
        mUrl = json.optString("url");
        mDescription = json.optString("description");
    }

    public String getType() {
        return mType;
    }

    public String getText() {
        return mText;
    }

    /** The image URL. */
    public String getUrl() {
        return mUrl;
    }

    public String getDescription() {
        return mDescription;
    }
}
