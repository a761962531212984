/*
 * A form screen that sends with the "feedback" command. It uses the tab's own form when the tab
 * has one, and otherwise builds a two-field form from localized labels.
 */
package cz.nordevio.adamviewer.fragment;

import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.Vocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback form sent with cmd "feedback". Without a tab form it asks for a required text and an
 * e-mail.
 */
public class FeedBackFragment extends FormFragment {

    public static final String TAG = FeedBackFragment.class.getSimpleName();

    public static FeedBackFragment newInstance(int tabId) {
        return withTabId(new FeedBackFragment(), tabId);
    }

    @Override
    protected String getCommand() {
        return "feedback";
    }

    @Override
    protected Form getForm() {
        // A form defined on the tab takes precedence over the built-in fields.
        if (tab != null && tab.getForm() != null) {
            return tab.getForm();
        }
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        List<Form.Field> fields = new ArrayList<Form.Field>();
        // The true flag belongs to the text field, the required one; the e-mail field passes
        // false.
        fields.add(new Form.Field("text", vocabulary.get("feedback_text"), "textarea", true));
        fields.add(new Form.Field("email", vocabulary.get("feedback_email"), "email", false));
        return new Form(fields);
    }
}
