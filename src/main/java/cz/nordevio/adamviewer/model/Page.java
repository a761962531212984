package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An article of a page (or article) tab.
 */
public class Page implements Serializable {

    /** Marks a page of the Kladno export, whose content is shown in its own way. */
    public enum KladnoType {FREE}

    /**
     * The expected form of "date_from". It is read with Locale.US, so the device locale does not
     * change parsing.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private String mTitle;
    private String mPerex;
    private String mImage;
    private String mDateFrom;
    private String mLink;
    private KladnoType mKladnoType;
    private ArrayList<Content> mContentList = new ArrayList<Content>();

    public Page(JSONObject json) throws JSONException {
        mTitle = json.optString("title");
        mPerex = json.optString("perex");
        mImage = json.optString("image");
        mDateFrom = json.optString("date_from");
        mLink = json.optString("link");
        // Only the exact string "FREE" sets the type; anything else leaves null.
        if ("FREE".equals(json.optString("kladno_type"))) {
            mKladnoType = KladnoType.FREE;
        }
        // A missing "content" array leaves the list empty.
        JSONArray content = json.optJSONArray("content");
        for (int i = 0; content != null && i < content.length(); i++) {
            mContentList.add(new Content(content.getJSONObject(i)));
        }
    }

    public String getTitle() {
        return mTitle;
    }

    /** The short text shown in lists. */
    public String getPerex() {
        return mPerex;
    }

    /** The image URL, "" when there is none. */
    public String getImage() {
        return mImage;
    }

    /** "" when there is none. */
    public String getLink() {
        return mLink;
    }

    /** Null for an ordinary page. */
    public KladnoType getKladnoType() {
        return mKladnoType;
    }

    public List<Content> getContentList() {
        return mContentList;
    }

    public void setContentList(List<Content> contentList) {
        // Copies the list, so the caller's later changes do not reach the page.
        mContentList = new ArrayList<Content>(contentList);
    }

    /** The start date, or null when it is missing. */
    public Date getDateFromAsDate() {
        try {
            // A new SimpleDateFormat on each call, as the class is not thread-safe. A missing date
            // is "", which fails to parse and gives null. Text after the minutes is ignored by
            // parse.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(mDateFrom);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The start date as "d. M. yyyy HH:mm", "" when it is missing. */
    public String getDateFromMoreNice() {
        Date date = getDateFromAsDate();
        // Day and month lose their leading zeros: a day of 07 and a month of 03 print as "7. 3.".
        return date == null ? "" : new SimpleDateFormat("d. M. yyyy HH:mm", Locale.US).format(date);
    }
}
