package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the backend sends for a logged user.
 */
public class Authentication implements Serializable {

    private ArrayList<LoyaltyCard> mLoyaltyCards;

    public Authentication(JSONObject json) throws JSONException {
        JSONArray cards = json.optJSONArray("loyalty_cards");
        // A missing or empty "loyalty_cards" array leaves the list null rather than empty.
        if (cards != null && cards.length() > 0) {
            mLoyaltyCards = new ArrayList<LoyaltyCard>();
            for (int i = 0; i < cards.length(); i++) {
                // getJSONObject throws when an entry is not an object, which fails the whole
                // authentication.
                mLoyaltyCards.add(new LoyaltyCard(cards.getJSONObject(i)));
            }
        }
    }

    /** The user's cards, or null when there are none. */
    public List<LoyaltyCard> getLoyaltyCards() {
        return mLoyaltyCards;
    }
}
