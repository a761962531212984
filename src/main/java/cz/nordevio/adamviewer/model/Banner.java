package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An advert image of a tab; tapping it opens its link.
 */
public class Banner implements Serializable {

    private String mUrl;
    private String mLink;

    public Banner(JSONObject json) {
        // A missing key reads as "", so a banner without "link" has an empty link, not null.
        mUrl = json.optString("url");
        mLink = json.optString("link");
    }

    public String getUrl() {
        return mUrl;
    }

    /** "" when the banner has no link. */
    public String getLink() {
        return mLink;
    }
}
