/*
 * Holds the ordered fields of a form, built either from the "fields" array of JSON or from a list
 * of fields made in code. Each Field carries the name its value is sent under, a label, an input
 * type and a required flag.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a form, reservation, order or registration form.
 */
public class Form implements Serializable {

    public static class Field implements Serializable {
        private String mName;
        private String mLabel;
        private String mType;
        private boolean mRequired;

        public Field(String name, String label, String type, boolean required) {
            mName = name;
            mLabel = label;
            mType = type;
            mRequired = required;
        }

        Field(JSONObject json) {
            // Missing keys get defaults: a type of "text", a required flag of false, and "" for
            // name and label.
            this(json.optString("name"), json.optString("label"), json.optString("type", "text"),
                    json.optBoolean("required"));
        }

        /** The parameter name the value is sent under. */
        public String getName() {
            return mName;
        }

        public String getLabel() {
            return mLabel;
        }

        /** "text", "email", "number", "textarea" or "password". */
        public String getType() {
            return mType;
        }

        public boolean isRequired() {
            return mRequired;
        }
    }

    private ArrayList<Field> mFields = new ArrayList<Field>();

    /**
     * The fields are copied into the form's own list, so later changes to the passed list do not
     * change the form. The Field objects themselves are shared.
     */
    public Form(List<Field> fields) {
        mFields.addAll(fields);
    }

    public Form(JSONObject json) throws JSONException {
        JSONArray fields = json.optJSONArray("fields");
        // An absent "fields" key gives an empty form. An entry that is not an object throws
        // JSONException.
        for (int i = 0; fields != null && i < fields.length(); i++) {
            mFields.add(new Field(fields.getJSONObject(i)));
        }
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes the form.
     */
    public List<Field> getFields() {
        return mFields;
    }
}
