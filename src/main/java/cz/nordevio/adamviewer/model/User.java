package cz.nordevio.adamviewer.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The logged user: id and access token from the login answer, and until when the login holds (null = always).
 */
public class User implements Serializable {

    private boolean mLogged;
    private String mId;
    private String mAccessToken;
    private Date mValidUntil;

    /**
     * Not logged, with no id or token. Valid forever, since the end is null.
     */
    public User() {
    }

    public User(boolean logged, String id, String accessToken) {
        mLogged = logged;
        mId = id;
        mAccessToken = accessToken;
    }

    /** False once the time set by setValidUntil has passed. */
    public boolean isValid() {
        // The end must lie strictly after now, so the login stops being valid at that instant
        // itself.
        return mValidUntil == null || mValidUntil.after(new Date());
    }

    public void setValidUntil(Date validUntil) {
        mValidUntil = validUntil;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
