package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One item of a content tab: "text" (title, text), "image" (image URL, title) or "link" (title, link).
 */
public class UniItem implements Serializable {

    /**
     * A free string from "type"; it is not checked against the three kinds.
     */
    private String mType;
    private String mTitle;
    private String mText;
    private String mImage;
    private String mLink;

    /**
     * Every field is read whatever the type; the fields a type lacks are "".
     */
    public UniItem(JSONObject json) {
        mType = json.optString("type");
        mTitle = json.optString("title");
        mText = json.optString("text");
        mImage = json.optString("image");
        mLink = json.optString("link");
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    /** The image URL. */
    public String getImage() {
        return mImage;
    }

    public String getLink() {
        return mLink;
    }
}
