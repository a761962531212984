/*
 * Shows a login form whose hints and labels come from the vocabulary saved in preferences.
 * Clicking the button copies the entered email and password into a ClientLoginRequest. As the
 * response listener, a successful AdamResponse opens MainActivity, while an error opens an alert
 * with a localized title and the server's error text. Both input fields are emptied every time the
 * screen resumes.
 */
package cz.nordevio.adamviewer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.Vocabulary;

import roboguice.inject.InjectView;

public class ClientActivity extends BaseFragmentActivity implements OnJsonResponseListener<AdamResponse> {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @InjectView(R.id.login_confirm)
    private Button loginButton;
    @InjectView(R.id.login_edit)
    private EditText loginEdit;
    @InjectView(R.id.login_password_edit)
    private EditText loginPasswordEdit;
    @InjectView(R.id.progress)
    private View progressBar;
    @InjectView(R.id.checkbox_autologin)
    private CheckBox checkboxAutologin;

    @Override
    public void onResume() {
        super.onResume();
        if(loginEdit != null) {
            loginEdit.setText("");
            loginPasswordEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client);

        App.getInstance().getMobileApps();
        // Every label on this screen is looked up by key in the vocabulary last saved by the
        // splash screen's dictionary download.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(this);
        loginEdit.setHint(vocabulary.get("other_login_user_name"));
        loginPasswordEdit.setHint(vocabulary.get("other_login_user_password"));
        loginButton.setText(vocabulary.get("other_login"));
        checkboxAutologin.setText(vocabulary.get("other_login_checkbox_stay_logged"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClientLoginRequest clientReq = new ClientLoginRequest("");
                clientReq.setEmail(loginEdit.getText().toString());
                clientReq.setPassword(loginPasswordEdit.getText().toString());
            }
        });

        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onBackPressed() {
        // The action bar is shown again before the default handling closes this screen.
        getSupportActionBar().show();
        super.onBackPressed();
    }

    @Override
    public void onResponse(AdamResponse result) {
        if(!result.hasError()) {
            if(checkboxAutologin.isChecked()) {
            }

            startActivity(new Intent(this, MainActivity.class));
        }
        else {
            // The title uses the vocabulary key "other_error" and the message is the server's
            // error string. The neutral button has a null listener, so pressing it only dismisses
            // the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(Vocabulary.getFromPreferences(this).get("other_error"))
                    .setMessage(result.getError())
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    @Override
    public void onVolleyError(VolleyError error) {
    }

}
