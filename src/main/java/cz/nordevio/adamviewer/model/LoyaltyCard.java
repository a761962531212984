package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A loyalty card of the logged user; code is the value shown as the card's code.
 */
public class LoyaltyCard implements Serializable {

    private String mName;
    private String mNumber;
    private String mCode;

    /**
     * Missing keys become "" through optString, so these getters never return null.
     */
    public LoyaltyCard(JSONObject json) {
        mName = json.optString("name");
        mNumber = json.optString("number");
        mCode = json.optString("code");
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getCode() {
        return mCode;
    }
}
