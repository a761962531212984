package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An image given by its URL.
 */
public class UniImage implements Serializable {

    private String mUrl;

    /**
     * A missing "url" gives "".
     */
    public UniImage(JSONObject json) {
        mUrl = json.optString("url");
    }

    public String getUrl() {
        return mUrl;
    }

    /** The image for the given width; the backend has one size, so this is the same URL. */
    public String getUrl(int widthPx) {
        return mUrl;
    }
}
