package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A language of the app: its dictionary id and its code (e.g. "cs").
 */
public class Language implements Serializable {

    private String mId;
    private String mCode;

    public Language(JSONObject json) {
        // Missing keys read as "", so id and code from JSON are never null.
        mId = json.optString("id");
        mCode = json.optString("code");
    }

    public String getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }
}
