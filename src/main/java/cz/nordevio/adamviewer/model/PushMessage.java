/*
 * Pairs the text of a received push message with its date string, both kept exactly as passed to
 * the constructor.
 */
package cz.nordevio.adamviewer.model;

import java.io.Serializable;

/**
 * A received push message; its date identifies it.
 */
public class PushMessage implements Serializable {

    private String mMessage;
    private String mDate;

    public PushMessage(String message, String date) {
        mMessage = message;
        mDate = date;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDate() {
        return mDate;
    }
}
