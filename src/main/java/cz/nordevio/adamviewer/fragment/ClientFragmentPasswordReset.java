/*
 * Drives the password reset screen, reusing the client login layout with only the e-mail field and
 * the reset button visible. onViewCreated colours and shows the views, hides the action bar, and
 * calls setup, which passes cached or downloaded MobileApps to onJsonDownload. onJsonDownload sets
 * the texts and wires the reset button, which sends the e-mail with the client key and id through
 * AdamClient.sendPassReset. The answer reaches onRequestSuccess or onRequestError, which shows the
 * server message or an error dialog and closes the loading dialog. onDestroyView shows the action
 * bar again when the screen goes away.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.dialog.LoadingDialog;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ClientFragmentPasswordReset extends BaseFragment
		implements
			OnJsonDownloadListener,
			OnRequestListener<JSONObject> {

	public static final String TAG = ClientFragmentPasswordReset.class
			.getSimpleName();

	@InjectView(R.id.login_edit)
	private EditText loginEdit;

	@InjectView(R.id.login_password_edit)
	private EditText loginPasswordEdit;

	@InjectView(R.id.loginTitle)
	private TextView loginTitle;

	@InjectView(R.id.login_confirm)
	private Button loginButton;

	@InjectView(R.id.registrationButton)
	private cz.nordevio.adamviewer.view.Button registrationButton;

	@InjectView(R.id.passwordResetButton)
	private Button passResetButton;

	private LoadingDialog mLoading;
	private boolean mLogin = true;
	private boolean mRegistration = false;

	/**
	 * Each newInstance call points this at the newest instance; nothing here clears it.
	 */
	public static ClientFragmentPasswordReset sInstance;

	public ClientFragmentPasswordReset() {
	}

	/**
	 * Unlike the login screen's factory, no arguments are set on the new fragment.
	 */
	public static ClientFragmentPasswordReset newInstance() {
		ClientFragmentPasswordReset instance = new ClientFragmentPasswordReset();
		sInstance = instance;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		return inflater.inflate(R.layout.fragment_client, null);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((MainActivity) getActivity()).getSupportActionBar().hide();

		// Each colour is applied only when app data is already cached; otherwise the buttons keep
		// the colours from the layout.
		if (App.getInstance().getMobileApps() != null)
			registrationButton.setTextColor(App.getInstance().getMobileApps()
					.getConfig().getColorSchema().getFontPrimaryInt());

		loginEdit.setVisibility(View.VISIBLE);
		// Password field, login button and registration button are hidden, leaving the e-mail
		// field and the reset button.
		loginPasswordEdit.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);

		if (App.getInstance().getMobileApps() != null)
			loginButton.setTextColor(App.getInstance().getMobileApps().getConfig()
					.getColorSchema().getFontPrimaryInt());
		registrationButton.setVisibility(View.GONE);

		if (App.getInstance().getMobileApps() != null)
			passResetButton.setTextColor(App.getInstance().getMobileApps()
					.getConfig().getColorSchema().getFontPrimaryInt());
		passResetButton.setVisibility(View.VISIBLE);

		// The reset button gets its listener only when setup reaches onJsonDownload, either
		// directly or after the download.
		setup();

		ActionBar actionBar = ((MainActivity) getActivity())
				.getSupportActionBar();

		if (actionBar != null) {
			actionBar.hide();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// the action bar hidden for this screen comes back with the screen below
		((MainActivity) getActivity()).getSupportActionBar().show();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mLogin && mRegistration) {
			mLogin = false;
			callToNextFragment();
		}

		// Clears the e-mail field and the hidden password field on every resume.
		if (loginEdit != null) {
			loginEdit.setText("");
			loginPasswordEdit.setText("");
		}

	}

	@Override
	public void onJsonDownload(final MobileApps mobileAppData) {
		super.onJsonDownload(mobileAppData);

		// Closes any loading dialog left from an earlier request before the button is wired again.
		if (mLoading != null) {
			mLoading.dismiss();
		}

		final MobileApps appData = mobileAppData;
		final Vocabulary vocabulary = Vocabulary
				.getFromPreferences(getActivity());
		setupLanguage();

		passResetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A non-empty e-mail field is the only check made; an empty one shows the
				// reservation_error_email text.
				if (loginEdit.getText().toString().length() > 0) {
					if (loginEdit.getText().toString().length() > 0) {
						getActivity()
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

						if (loginEdit.getText().toString().length() > 0) {

							ClientLoginRequest clientReq = new ClientLoginRequest(
									App.getInstance().getRegistrationId());
							clientReq.setEmail(loginEdit.getText().toString());

							// Key and numeric id come from the captured appData; Integer.parseInt
							// throws NumberFormatException on an id that is not a whole number.
							String key = appData.getClient().getKey();
							clientReq.setKey(key);
							int id = Integer.parseInt(appData.getClient().getId());
							clientReq.setId(id);

							((MainActivity) getActivity()).hideKeyboard();

							mLoading = LoadingDialog.newInstance();

							mLoading.show(getFragmentManager(), null);

							// For a reset the request carries only the e-mail, client key, id and
							// registration id; no password is set.
							AdamClient.getInstance().sendPassReset(clientReq,ClientFragmentPasswordReset.this);

						} else {
							((BaseFragmentActivity) getActivity())
									.showAlertDialog(vocabulary
											.get("other_dialog_error"),
											"Zadejte email!");
						}
					}

				} else {
					((BaseFragmentActivity) getActivity())
							.showAlertDialog(
									vocabulary.get("other_dialog_error"),
									vocabulary.get("reservation_error_email"));
				}

			}
		});

	}

	/**
	 * Download errors are ignored on this screen.
	 */
	@Override
	public void onErrorDownload(String message) {

	}

	@Override
	public void onRequestSuccess(JSONObject result) {

		try {
			String status = result.getString("status");

			// On "ok" the server's own message text is shown with an empty title.
			if (status.equals("ok")) {
				((BaseFragmentActivity) getActivity()).showAlertDialog("",
						result.getString("message"));
			} else if (status.equals("error")){

				// A default response is kept so that a parse failure still carries the no-internet
				// text as its error.
				AdamResponse response = new AdamResponse();

				try {

					response = new AdamResponse(result);
				} catch (Exception e) {

					response.setError(Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet"));
				}

				if (response.hasError()) {
					final String title = Vocabulary.getFromPreferences(getActivity()).get("other_error");
					final String message = response.getError();
					AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
					ad.setTitle(title).setMessage(message)
							.setNeutralButton("OK", null).show();
				}

			}
		} catch (JSONException e) {
			((BaseFragmentActivity) getActivity()).showAlertDialog(Vocabulary.getFromPreferences(getActivity()).get("other_dialog_error"),
					Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet"));
		}
		// The loading dialog is closed after every answer that reaches this method, whatever its
		// status or a JSONException.
		mLoading.dismiss();

	}

	@Override
	public void onRequestError(String error) {
		Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		((BaseFragmentActivity) getActivity()).showAlertDialog(
				vocabulary.get("other_dialog_error"), error);
		// The error is shown first and the loading dialog closed after; the e-mail field keeps its
		// text.
		mLoading.dismiss();
		Log.d("Client Fragment", "Request Error: " + error

		);

	}

	private void setup() {

		MobileApps mobileApps = App.getInstance().getMobileApps();

		if (mobileApps != null) {

			onJsonDownload(mobileApps);

		} else {

			AdamClient.getInstance().getMobileAppsData(this);

		}
	}

	private void setupLanguage() {

		Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		loginTitle.setText(vocabulary.get("client_login_title_reset"));
		// TextView.setTextSize with a bare number uses scale-independent pixels.
		loginTitle.setTextSize(16);
		loginEdit.setHint(vocabulary.get("other_login_user_name"));

		passResetButton.setText(vocabulary.get("client_password_reset_button") );
	}

	private void callToNextFragment() {

		// Fetches the app data again; the answer goes to onJsonDownload, which sets the texts and
		// rewires the reset button.
		AdamClient.getInstance().getMobileAppsData(this);
	}

	private User getUser(JSONObject json) {
		final JSONObject jsonUser = json.optJSONObject("user");
		final String token = jsonUser.optString("access_token");
		final String id = jsonUser.optString("id");
		return new User(true, id, token);
	}

	@Override
	public void refreshFragmentContent() {

		// Shows the activity's indeterminate progress indicator and reloads the app data into
		// onJsonDownload.
		getActivity().setProgressBarIndeterminateVisibility(true);
		AdamClient.getInstance().getMobileAppsData(this);
	}

}
