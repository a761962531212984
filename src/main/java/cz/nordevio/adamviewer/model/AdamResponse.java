package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The answer of a backend API call: "status" ("ok", "logged" or "error"), "error" and "message" texts.
 */
public class AdamResponse implements Serializable {

    private String mStatus = "";
    private String mError = "";
    private String mMessage = "";

    /**
     * Empty answer: all texts are "", so hasError is false until setError.
     */
    public AdamResponse() {
    }

    public AdamResponse(JSONObject json) {
        // optString gives "" for a missing key, so fields read from JSON are never null.
        mStatus = json.optString("status");
        mError = json.optString("error");
        mMessage = json.optString("message");
    }

    /**
     * Any non-empty error text counts as a failure, even when status is "ok" or "logged".
     */
    public boolean hasError() {
        return "error".equals(mStatus) || mError.length() > 0;
    }

    /** The error text; an error answer that only has a message gives the message. */
    public String getError() {
        return mError.length() > 0 ? mError : mMessage;
    }

    public void setError(String error) {
        mError = error;
    }

    public String getMessage() {
        return mMessage;
    }
}
