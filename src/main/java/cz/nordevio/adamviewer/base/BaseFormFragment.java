/*
 * Gives form screens their fields and their sending: buildForm adds one EditText per form field to
 * a container and keeps it under the field's name, readForm collects their trimmed text, checkForm
 * validates that text against the same Form, and sendForm posts values to the backend and shows
 * the reply in a dialog. buildForm must run before readForm or checkForm, since both read the kept
 * fields. Replies arrive asynchronously, so the callbacks show nothing once the fragment is
 * detached.
 */
package cz.nordevio.adamviewer.base;

import android.text.InputType;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parent of the form screens: builds the fields of a Form, checks and reads them and sends them to the backend.
 */
public class BaseFormFragment extends BaseFragment {

    /**
     * Insertion order keeps the form's field order; two fields with the same name keep only the
     * last edit in the map.
     */
    private final Map<String, EditText> mFields = new LinkedHashMap<String, EditText>();

    /**
     * Adds an edit field per form field, hinted with its label, replacing the fields of an earlier call.
     */
    protected void buildForm(Form form, LinearLayout container) {
        // Only the map is cleared; views added by an earlier call stay in the container unless the
        // caller removes them.
        mFields.clear();
        for (Form.Field field : form.getFields()) {
            EditText edit = new EditText(getActivity());
            edit.setHint(field.getLabel());
            edit.setInputType(inputType(field.getType()));
            container.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mFields.put(field.getName(), edit);
        }
    }

    /**
     * Unknown or null types fall back to plain text, since equals is called on the literal.
     */
    private static int inputType(String type) {
        if ("email".equals(type)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if ("number".equals(type)) {
            return InputType.TYPE_CLASS_NUMBER;
        } else if ("password".equals(type)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if ("textarea".equals(type)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Field name to trimmed value.
     */
    protected Map<String, String> readForm() {
        // The result does not keep the field order.
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, EditText> entry : mFields.entrySet()) {
            values.put(entry.getKey(), entry.getValue().getText().toString().trim());
        }
        return values;
    }

    /**
     * Shows an error dialog for the first empty required field or invalid e-mail and returns false; true when all is
     * filled in right.
     */
    protected boolean checkForm(Form form) {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        Map<String, String> values = readForm();
        for (Form.Field field : form.getFields()) {
            // Expects buildForm to have been called with this form, so every field name has a
            // value.
            String value = values.get(field.getName());
            // Values are trimmed, so a field holding only spaces counts as empty.
            if (field.isRequired() && value.isEmpty()) {
                getBaseActivity().showAlertDialog(vocabulary.get("other_dialog_error"),
                        vocabulary.get("form_error_required") + " " + field.getLabel());
                return false;
            }
            // An empty e-mail passes this check; only the required check above rejects it.
            if ("email".equals(field.getType()) && !value.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                getBaseActivity().showAlertDialog(vocabulary.get("other_dialog_error"),
                        vocabulary.get("reservation_error_email"));
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the params under cmd and shows the answer's "message" (or "error") in a dialog.
     */
    protected void sendForm(String cmd, Map<String, String> params) {
        AdamClient.getInstance().sendRequest(cmd, params, new OnRequestListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject answer) {
                // The reply can arrive after the fragment is detached; getActivity is then null
                // and no dialog is shown.
                if (getActivity() == null) {
                    return;
                }
                // Only the status "error" gets the localized error title; any other status gets an
                // empty title.
                boolean error = "error".equals(answer.optString("status"));
                String title = error ? Vocabulary.getFromPreferences(getActivity()).get("other_dialog_error") : "";
                // Falls back to the "error" field when "message" is missing; e.g.
                // {"status":"error","error":"x"} shows x under the error title, and with neither
                // field the text is empty.
                getBaseActivity().showAlertDialog(title, answer.optString("message", answer.optString("error")));
            }

            @Override
            public void onRequestError(String message) {
                if (getActivity() != null) {
                    getBaseActivity().showAlertDialog(
                            Vocabulary.getFromPreferences(getActivity()).get("other_dialog_error"), message);
                }
            }
        });
    }
}
