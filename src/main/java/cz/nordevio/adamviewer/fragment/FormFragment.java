/*
 * Shows the form of a tab and sends its values to the backend. Once the data is loaded,
 * onJsonDownload builds the fields into formContainer and labels the send button. A tap sends only
 * when checkForm accepts the form, and send adds the tab id before posting with getCommand().
 * Subclasses override getCommand, getForm or send to change what is shown and how it is posted.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFormFragment;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Shows a tab's form and sends it to the backend. Subclasses change only the command
 * (reservation, order, feedback) or the form and the sending (registration).
 */
public class FormFragment extends BaseFormFragment {

    public static final String TAG = FormFragment.class.getSimpleName();

    @InjectView(R.id.form_container)
    private LinearLayout formContainer;

    @InjectView(R.id.form_send)
    private Button sendButton;

    public static FormFragment newInstanceById(int tabId) {
        return withTabId(new FormFragment(), tabId);
    }

    /**
     * The backend cmd the form is sent with.
     */
    protected String getCommand() {
        return "form";
    }

    protected Form getForm() {
        // The default reads the form from the tab that BaseFragment resolved.
        return tab.getForm();
    }

    protected void send(Map<String, String> params) {
        // The tab id is taken from the arguments that withTabId stored.
        params.put("tab_id", String.valueOf(getArguments().getInt("tabId")));
        sendForm(getCommand(), params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_form, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadData leads to onJsonDownload, where the form is built.
        loadData();
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        super.onJsonDownload(apps);

        // The same form object is used to build the fields and to check them on every tap.
        final Form form = getForm();
        buildForm(form, formContainer);

        sendButton.setText(Vocabulary.getFromPreferences(getActivity()).get("form_send"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readForm is called only after checkForm accepts the form, and send receives its
                // map of values.
                if (checkForm(form)) {
                    send(readForm());
                }
            }
        });
    }
}
