/*
 * Registers the client through the registration form from the downloaded client data. Sending adds
 * the client id and key to the form's values and posts them with the "registration" command. Only
 * a reply whose status is "ok" stores the entered e-mail and password in preferences and leaves
 * the screen; any other reply, like a failed request, shows its error in a dialog.
 */
package cz.nordevio.adamviewer.fragment;

import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.Client;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.AppPreferences.Pref;

import java.util.Map;

import org.json.JSONObject;

/**
 * The client's registration form. On success the e-mail and password are stored and the screen
 * goes back, so ClientFragment logs in with them automatically.
 */
public class ClientRegistrationFragment extends FormFragment implements OnRequestListener<JSONObject> {

    public static final String TAG = ClientRegistrationFragment.class.getSimpleName();

    /**
     * Holds the values of the last send, because the reply does not carry the e-mail and password
     * that are stored on success.
     */
    private Map<String, String> mParams;

    public static ClientRegistrationFragment newInstance() {
        return new ClientRegistrationFragment();
    }

    @Override
    protected String getCommand() {
        return "registration";
    }

    @Override
    protected Form getForm() {
        // Depends on mobileApp, so it is only valid after onJsonDownload has stored the data.
        return mobileApp.getClient().getRegistrationForm();
    }

    @Override
    protected void send(Map<String, String> params) {
        Client client = mobileApp.getClient();
        // These keys overwrite any form field with the same name.
        params.put("client_id", client.getId());
        params.put("key", client.getKey());
        mParams = params;
        AdamClient.getInstance().sendRequest(getCommand(), params, this);
    }

    @Override
    public void onRequestSuccess(JSONObject result) {
        if ("ok".equals(result.optString("status"))) {
            AppPreferences.setPreferences(getActivity(), Pref.LOGIN, mParams.get("email"));
            AppPreferences.setPreferences(getActivity(), Pref.PASSWORD, mParams.get("password"));
            // Going back is what returns to the login screen.
            getFragmentManager().popBackStack();
        } else {
            // A reply without an "error" value shows the dialog with an empty message.
            onRequestError(result.optString("error"));
        }
    }

    @Override
    public void onRequestError(String error) {
        ((BaseFragmentActivity) getActivity()).showAlertDialog(
                Vocabulary.getFromPreferences(getActivity()).get("other_dialog_error"), error);
    }
}
