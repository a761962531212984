/*
 * Holds one place of a contact tab read from JSON; a missing name, street or city reads as "", and
 * the setters can replace the coordinates later.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A place of a contact tab; a latitude of -1 means it has no coordinates.
 */
public class Place implements Serializable {

    private String mName;
    private String mStreet;
    private String mCity;
    private double mLat;
    private double mLon;

    public Place(JSONObject json) {
        mName = json.optString("name");
        mStreet = json.optString("street");
        mCity = json.optString("city");
        // optDouble also gives -1 when the value is not a number, so -1 covers both missing and
        // unreadable coordinates.
        mLat = json.optDouble("lat", -1);
        mLon = json.optDouble("lon", -1);
    }

    public String getName() {
        return mName;
    }

    /** "" when there is none. */
    public String getStreet() {
        return mStreet;
    }

    public String getCity() {
        return mCity;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLon() {
        return mLon;
    }

    public void setLon(double lon) {
        mLon = lon;
    }
}
