package cz.nordevio.adamviewer.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The loyalty client of the app: its id and key for the login calls, and its registration form.
 */
public class Client implements Serializable {

    private String mId;
    private String mKey;
    private boolean mEnableLogin;
    private Form mRegistrationForm;

    /**
     * All fields stay null or false; getRegistrationForm gives null.
     */
    public Client() {
    }

    public Client(JSONObject json) throws JSONException {
        // Missing keys give "" for id and key and false for enable_login.
        mId = json.optString("id");
        mKey = json.optString("key");
        mEnableLogin = json.optBoolean("enable_login");
        // A "registration_form" that is present but not an object makes getJSONObject throw.
        if (json.has("registration_form")) {
            mRegistrationForm = new Form(json.getJSONObject("registration_form"));
        }
    }

    /** The numeric client id as text. */
    public String getId() {
        return mId;
    }

    public String getKey() {
        return mKey;
    }

    public boolean isEnableLogin() {
        return mEnableLogin;
    }

    /** Null when the client offers no registration. */
    public Form getRegistrationForm() {
        return mRegistrationForm;
    }
}
