package cz.nordevio.adamviewer.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The UI texts of the downloaded dictionary (key -> text), kept in the preferences as the JSON object.
 */
public class Vocabulary implements Serializable {

    /**
     * Names both the preferences file and the one key the JSON is kept under.
     */
    private static final String PREFERENCES = "vocabulary";

    private HashMap<String, String> mTexts = new HashMap<String, String>();

    public Vocabulary(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns non-string values into their text, so numbers are kept as strings.
            mTexts.put(key, json.optString(key));
        }
    }

    /** The text for the key, or the key itself when the dictionary lacks it. */
    public String get(String key) {
        String text = mTexts.get(key);
        // Falling back to the key keeps a missing text from showing up as null.
        return text != null ? text : key;
    }

    /** The stored dictionary; empty when none was stored. */
    public static Vocabulary getFromPreferences(Context context) {
        // "{}" when nothing is stored. Stored text that is not a JSON object also gives an empty
        // dictionary.
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PREFERENCES, "{}");
        try {
            return new Vocabulary(new JSONObject(json));
        } catch (JSONException e) {
            return new Vocabulary(new JSONObject());
        }
    }

    public static void saveToPreferences(Context context, Vocabulary vocabulary) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(PREFERENCES, new JSONObject(vocabulary.mTexts).toString()).apply();
    }
}
