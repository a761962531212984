/*
 * Keeps received push messages as one JSON array string of {message, date} objects in a private
 * preferences file. Every change reads the whole list, edits it in memory and writes the whole
 * array back through save, while removeAllMessages just deletes the key.
 */
package cz.nordevio.adamviewer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cz.nordevio.adamviewer.model.PushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Received push messages, newest first, kept as a JSON array in their own preferences file.
 */
public class PushPreferences {

    private static final String FILE = "push_preferences";
    private static final String KEY_MESSAGES = "messages";

    /**
     * A missing key reads as "[]", giving an empty list, and a missing field reads as "". On
     * malformed JSON, the messages parsed before the error are still returned.
     */
    public static List<PushMessage> getAllMessages(Context context) {
        List<PushMessage> messages = new ArrayList<PushMessage>();
        try {
            JSONArray array = new JSONArray(getShared(context).getString(KEY_MESSAGES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                messages.add(new PushMessage(item.optString("message"), item.optString("date")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }

    public static void addMessage(Context context, PushMessage message) {
        List<PushMessage> messages = getAllMessages(context);
        // Inserting at index 0 keeps the list newest first.
        messages.add(0, message);
        save(context, messages);
    }

    /**
     * Removes the messages received at the given date.
     */
    public static void removeMessage(String date, Context context) {
        List<PushMessage> messages = getAllMessages(context);
        List<PushMessage> kept = new ArrayList<PushMessage>();
        for (PushMessage message : messages) {
            // Every message whose date equals the given string is dropped, so two pushes stored
            // with the same date are removed together.
            if (!message.getDate().equals(date)) {
                kept.add(message);
            }
        }
        save(context, kept);
    }

    public static void removeAllMessages(Context context) {
        // With the key gone, the next read falls back to "[]".
        getShared(context).edit().remove(KEY_MESSAGES).commit();
    }

    private static void save(Context context, List<PushMessage> messages) {
        JSONArray array = new JSONArray();
        try {
            for (PushMessage message : messages) {
                JSONObject item = new JSONObject();
                item.put("message", message.getMessage());
                item.put("date", message.getDate());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously; after a JSONException, the items built so far are still
        // saved.
        getShared(context).edit().putString(KEY_MESSAGES, array.toString()).commit();
    }

    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
