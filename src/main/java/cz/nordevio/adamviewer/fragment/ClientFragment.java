/*
 * Drives the client login screen: it shows a login form, sends typed or freshly registered
 * credentials through AdamClient, and once a User is stored it moves on to the client's loyalty
 * program tab. onViewCreated picks one of three paths from the flags mLogin and mRegistration,
 * which the registration button, the login answer and showLoginForm change between calls. setup()
 * feeds onJsonDownload either the cached MobileApps or a fresh download. onJsonDownload wires the
 * form when no User is stored and otherwise shows the tab. A successful login stores the User and
 * asks for the app data again, so the next onJsonDownload takes the stored-user branch.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.AppPreferences.Pref;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ClientFragment extends BaseFragment
		implements
			OnJsonDownloadListener,
			OnRequestListener<JSONObject> {

	public static final String TAG = ClientFragment.class.getSimpleName();

	@InjectView(R.id.checkbox_autologin)
	private CheckBox checkboxAutologin;

	@InjectView(R.id.login_edit)
	private EditText loginEdit;

	@InjectView(R.id.login_password_edit)
	private EditText loginPasswordEdit;

	@InjectView(R.id.loginTitle)
	private TextView loginTitle;

	@InjectView(R.id.progress)
	private View progressBar;

	@InjectView(R.id.login_confirm)
	private Button loginButton;

	@InjectView(R.id.registrationButton)
	private cz.nordevio.adamviewer.view.Button registrationButton;

	@InjectView(R.id.passwordResetButton)
	private Button passResetButton;

	/**
	 * Each newInstance call points this at the newest instance; nothing here clears it.
	 */
	public static ClientFragment sInstance;

	private LoadingDialog mLoading;
	/**
	 * Cleared once a login or follow-up download is under way; while false, a recreated view pops
	 * this screen off the back stack instead of showing the form again.
	 */
	private boolean mLogin = true;
	/**
	 * Set when the user opens registration. On return it makes onViewCreated log in with the
	 * stored credentials, or makes onResume fetch the app data. It is cleared once the automatic
	 * login is sent.
	 */
	private boolean mRegistration = false;

	public ClientFragment() {
	}

	public static ClientFragment newInstance(int tabID) {
		ClientFragment instance = new ClientFragment();
		sInstance = instance;

		Bundle bundle = new Bundle();
		// The tab id goes into the fragment arguments under "tabId", so it survives the system
		// recreating the fragment.
		bundle.putInt("tabId", tabID);

		instance.setArguments(bundle);

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		return inflater.inflate(R.layout.fragment_client, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both stored values are read before branching, but only the registration branch uses
		// them, and there both must be non-empty.
		String clientName = AppPreferences.getPreferences(getActivity(), Pref.LOGIN);

		String clientPasword = AppPreferences.getPreferences(getActivity(), Pref.PASSWORD);

		// Once a login has started, coming back to this screen removes it rather than showing the
		// form a second time.
		if (!mLogin) {
			((MainActivity) getActivity()).getSupportFragmentManager()
					.popBackStack();

		} else  if (mRegistration && clientPasword.length() != 0 && clientName.length() != 0 ){

			// Cleared before the request so that onResume and later view recreations do not start
			// a second login; showLoginForm sets it back if this login fails.
			mLogin = false;

			ClientLoginRequest clientReq;

			clientReq = new ClientLoginRequest(App.getInstance()
					.getRegistrationId());
			clientReq.setEmail(clientName);
			clientReq.setPassword(clientPasword);
			if (clientPasword.length() != 0 && clientName.length() !=0 ){

				// Key and numeric id of the client come from the cached MobileApps;
				// Integer.parseInt throws NumberFormatException if the id is not a whole number.
				String key = App.getInstance().getMobileApps().getClient()
						.getKey();
				clientReq.setKey(key);

				int id = Integer.parseInt(App.getInstance().getMobileApps()
						.getClient().getId());
				clientReq.setId(id);

				((MainActivity) getActivity()).hideKeyboard();

				mLoading = LoadingDialog.newInstance();

				// The dialog stays up until onJsonDownload, the error branch of onRequestSuccess
				// or onRequestError dismisses it.
				mLoading.show(getFragmentManager(), null);

				AdamClient.getInstance().sendClientLogin(clientReq, this);
				// Reset right after sending, so the stored credentials drive one automatic login
				// only; onRequestSuccess also deletes them from preferences.
				mRegistration = false;
			}

		}else {
			super.onViewCreated(view, savedInstanceState);
			// The form branch shows the fields, the login button and both text buttons, and
			// colours the buttons with the app's primary font colour before setup fills in their
			// texts.
			registrationButton.setTextColor(App.getInstance().getMobileApps()
					.getConfig().getColorSchema().getFontPrimaryInt());

			loginEdit.setVisibility(View.VISIBLE);
			loginPasswordEdit.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);

			passResetButton.setTextColor(App.getInstance().getMobileApps()
					.getConfig().getColorSchema().getFontPrimaryInt());
			registrationButton.setVisibility(View.VISIBLE);
			loginButton.setTextColor(App.getInstance().getMobileApps()
					.getConfig().getColorSchema().getFontPrimaryInt());
			passResetButton.setVisibility(View.VISIBLE);
			// Both paths of setup end in onJsonDownload, which sets the texts and click listeners.
			setup();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// After a return from registration with no automatic login sent, the app data is fetched
		// again so onJsonDownload can move on if a User is stored by then.
		if (mLogin && mRegistration) {
			mLogin = false;
			callToNextFragment();
		}

		// The fields are emptied on every resume, so typed credentials do not stay when the screen
		// comes back.
		if (loginEdit != null) {
			loginEdit.setText("");
			loginPasswordEdit.setText("");
		}
	}

	/**
	 * Left empty so this fragment adds no items to the options menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onJsonDownload(MobileApps mobileAppData) {
		super.onJsonDownload(mobileAppData);

		// A successful login ends by calling back here, so this is where its loading dialog
		// closes.
		if (mLoading != null) {
			mLoading.dismiss();
		}

		final MobileApps appData = mobileAppData;
		// A stored User decides between wiring the login form and leaving for the loyalty program
		// tab.
		User checkUser = (User) AppPreferences.getObjectBase64Preferences(
				getActivity(), Pref.USER_DATA, User.class);
		if (checkUser == null) {

			final Vocabulary vocabulary = Vocabulary
					.getFromPreferences(getActivity());
			setupLanguage();

			// setupLanguage hides the registration button; it comes back only when the client
			// defines a registration form.
			if (mobileApp.getClient().getRegistrationForm() != null) {
				registrationButton.setVisibility(View.VISIBLE);
			}

			passResetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).replaceFragment(
							ClientFragmentPasswordReset.newInstance(),
							ClientFragmentPasswordReset.TAG, true);

				}
			});

			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The name is checked first, then the password, each with its own vocabulary
					// error, and a request is sent only when both are non-empty. Example: name "a"
					// with an empty password shows other_login_short_password.
					if (loginEdit.getText().toString().length() > 0) {
						getActivity().getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

						if (loginPasswordEdit.getText().toString()
								.length() > 0) {

							ClientLoginRequest clientReq;

							clientReq = new ClientLoginRequest(App
									.getInstance().getRegistrationId());
							clientReq.setEmail(loginEdit.getText().toString());
							clientReq.setPassword(loginPasswordEdit.getText()
									.toString());

							// Key and id come from the appData captured when the listener was set,
							// not from the App cache at click time.
							String key = appData.getClient().getKey();
							clientReq.setKey(key);

							int id = Integer.parseInt(appData.getClient()
									.getId());
							clientReq.setId(id);

							((MainActivity) getActivity()).hideKeyboard();

							mLoading = LoadingDialog.newInstance();

							mLoading.show(getFragmentManager(), null);

							AdamClient.getInstance().sendClientLogin(clientReq,
									ClientFragment.this);

						} else {
							((BaseFragmentActivity) getActivity())
									.showAlertDialog(
											vocabulary
													.get("other_dialog_error"),
											vocabulary
													.get("other_login_short_password"));
						}
					} else {
						((BaseFragmentActivity) getActivity())
								.showAlertDialog(
										vocabulary.get("other_dialog_error"),
										vocabulary.get("other_login_name"));

					}
				}
			});

		} else {
			// getTab picks the tab from mobileApp. The tab is shown only when its loyalty program
			// has at least one item and the fragment is still attached to an activity.
			tab = getTab(mobileApp);

			cz.nordevio.adamviewer.model.Menu loyaltyProgram = tab.getLoyaltyProgram();

			if (loyaltyProgram != null && loyaltyProgram.getItems() != null
					&& loyaltyProgram.getItems().size() > 0) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).showFragment(tab);
				}
			}
		}

	}

	@Override
	public void onErrorDownload(String message) {
		// Only the loading dialog is closed; the form is left as it was.
		if (mLoading != null) {
			mLoading.dismiss();

		}
	}

	@Override
	public void onRequestSuccess(JSONObject result) {
		final Vocabulary vocabulary = Vocabulary
				.getFromPreferences(getActivity());

		try {

			// Stored credentials are removed before the status is read, so they are gone whatever
			// the answer, even when reading the status throws a JSONException.
			AppPreferences.removePreferences(getActivity(), Pref.PASSWORD);
			AppPreferences.removePreferences(getActivity(), Pref.LOGIN);

			String status = result.getString("status");

			// Both "ok" and "logged" count as success. On success the loading dialog stays up
			// until the follow-up download reaches onJsonDownload.
			if (status.equals("ok") || status.equals("logged")) {
				User u = getUser(result);
				App.getInstance().setVouchers(null);

				// set for 3 min
				if (!checkboxAutologin.isChecked()) {
					Date mNow = new Date();
					Calendar cal = Calendar.getInstance();
					cal.setTime(mNow);
					cal.add(Calendar.MINUTE, 3);
					Date date = cal.getTime();
					u.setValidUntil(date);
				}
				// Stored as a Base64 object preference, which the next onJsonDownload reads to
				// take the stored-user branch.
				AppPreferences.setObjectBase64Preferences(getActivity(),
						Pref.USER_DATA, u);

				// refresh action bar menu

				((MainActivity) getActivity()).getmActionBarMenuAdapter()
						.update();
				mLogin = false;
				callToNextFragment();

			} else if (status.equals("error")) {

				if (mLoading != null) {
					mLoading.dismiss();
				}
				// A default response is kept so that a parse failure still carries the no-internet
				// text as its error.
				AdamResponse response = new AdamResponse();

				try {

					response = new AdamResponse(result);
				} catch (Exception e) {

					response.setError(vocabulary
							.get("other_error_no_internet"));
				}

				if (response.hasError()) {

					final String title = Vocabulary.getFromPreferences(
							getActivity()).get("other_error");
					final String message = response.getError();
					AlertDialog.Builder ad = new AlertDialog.Builder(
							getActivity());
					ad.setTitle(title).setMessage(message)
							.setNeutralButton("OK", null).show();
				}
				// This resets the screen only after the automatic login, the one case where mLogin
				// is already false.
				showLoginForm();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRequestError(String error) {
		if (mLoading != null) {
			mLoading.dismiss();
		}
		((BaseFragmentActivity) getActivity()).showAlertDialog(
				Vocabulary.getFromPreferences(getActivity()).get("other_dialog_error"), error);
		// Network-level failures show the error text as given, then restore the form the same way
		// an error status does.
		showLoginForm();
		Log.d("Client Fragment", "Request Error: " + error

		);

	}

	private void setup() {

		MobileApps mobileApps = App.getInstance().getMobileApps();

		if (mobileApps != null) {

			// With cached data this is a direct call, and no network request is made.
			onJsonDownload(mobileApps);

		} else {

			AdamClient.getInstance().getMobileAppsData(this);

		}
	}

	private void setupLanguage() {

		Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		loginTitle.setText(vocabulary.get("client_login_title"));
		loginEdit.setHint(vocabulary.get("other_login_user_name"));
		loginPasswordEdit
				.setHint(vocabulary.get("other_login_user_password"));
		loginButton.setText(vocabulary.get("other_login"));
		passResetButton.setText(vocabulary.get("client_password_reset_button"));

		checkboxAutologin.setText(vocabulary
				.get("other_login_checkbox_stay_logged"));

		registrationButton.setText(vocabulary.get("other_login_new_user"));
		// Hidden by default; onJsonDownload shows it again when the client has a registration
		// form.
		registrationButton.setVisibility(View.GONE);

		registrationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set before leaving, so coming back here triggers the automatic login or the
				// app-data refresh.
				mRegistration = true;
				((MainActivity) getActivity()).replaceFragment(
						ClientRegistrationFragment.newInstance(),
						ClientRegistrationFragment.TAG, true);
			}
		});
	}

	/**
	 * The automatic login after registration (the only one that clears mLogin before its answer)
	 * leaves the screen without its form; when it fails, the form is set up, so the user can log
	 * in by hand.
	 */
	private void showLoginForm() {
		if (!mLogin) {
			mLogin = true;
			onViewCreated(getView(), null);
		}
	}

	private void callToNextFragment() {

		// Moving on is done by downloading the app data again: the answer arrives in
		// onJsonDownload, which shows the loyalty tab once a User is stored.
		AdamClient.getInstance().getMobileAppsData(this);
	}

	private User getUser(JSONObject json) {
		final JSONObject jsonUser = json.optJSONObject("user");
		// optString gives an empty string for a missing token or id, so the User is built from
		// whatever fields are present.
		final String token = jsonUser.optString("access_token");
		final String id = jsonUser.optString("id");
		return new User(true, id, token);
	}

	@Override
	public void refreshFragmentContent() {

		// Shows the activity's indeterminate progress indicator and reloads the app data, whose
		// answer comes back to onJsonDownload.
		getActivity().setProgressBarIndeterminateVisibility(true);
		AdamClient.getInstance().getMobileAppsData(this);
	}

}
