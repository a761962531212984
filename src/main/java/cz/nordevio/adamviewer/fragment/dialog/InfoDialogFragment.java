/*
 * Builds the info dialog: a splash image, a localized credit line and the app's version name, with
 * texts taken from the stored vocabulary. If the package has a drawable named by
 * CUSTOM_INFO_DIALOG_KEY, that image replaces the splash, the version gets a localized prefix and
 * black text, and the splash gets no click action. Otherwise tapping the splash opens a URL in a
 * browser. The URL is the R.string.url resource, or a fixed address when the app's start mode is
 * StartFrom.OK; in that mode the version line is also prefixed with the URL resource and drawn in
 * an asset font.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Vocabulary;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class InfoDialogFragment extends RoboDialogFragment {

    public static final String TAG = InfoDialogFragment.class.getSimpleName();
    public static final String SPLASH_CREATED_WITH_ANYWHERE_KEY = "other_splash_created_with_anywhere";
    public static final String VERSION_KEY = "other_version";

    public static final String CUSTOM_INFO_DIALOG_KEY = "custom_info_dialog";


    @InjectView(R.id.imageView)
    ImageView splash;

    @InjectView(R.id.anywhere_text)
    TextView anywhere_text;

    @InjectView(R.id.version)
    TextView version;

    public static InfoDialogFragment newInstance() {
        return new InfoDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested here in onCreateView, before the returned view becomes
        // the dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_info, null);

        TextView anywhereTextView = (TextView) v.findViewById(R.id.anywhere_text);
        // The null check lets a layout without this view still build the dialog, just without the
        // credit text.
        if (anywhereTextView != null) {
            Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
            anywhereTextView.setText(vocabulary.get(SPLASH_CREATED_WITH_ANYWHERE_KEY));
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());


        // getIdentifier returns 0 when no such drawable exists, so customImageResId doubles as the
        // "custom image present" flag.
        int customImageResId = getResources().getIdentifier(
                CUSTOM_INFO_DIALOG_KEY, "drawable", getActivity().getPackageName());
        if (customImageResId != 0) {
            splash.setImageResource(customImageResId);
        }

        try {
            // Flags of 0 ask for no extra package data; only versionName is read.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setText(pInfo.versionName);
            if (customImageResId != 0) {
                // Example: with a version name of 2.1, the text becomes the localized version
                // word, a colon and a space, then 2.1.
                version.setText(vocabulary.get(VERSION_KEY) + ": " + version.getText());
                version.setTextColor(Color.BLACK);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version line is left blank.
            version.setText("");
            e.printStackTrace();
        }

        String urlStr = getString(R.string.url);

        // In start mode OK the URL resource goes on its own line above the version, and the splash
        // target becomes the fixed address.
        if (((App) getActivity().getApplication()).getStartFrom() == App.StartFrom.OK) {
            version.setText(getString(R.string.url) + "\n" + version.getText());
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/neuropol.ttf");
            version.setTypeface(font);

            urlStr = "http://www.demo-studio.example";
        }

        // A custom image gets no click action.
        if (customImageResId == 0) {
            final String url = urlStr;
            if (url.contains("www")) {
                final String httpUrl = url.contains("http:") ? url : url.replace("www", "http://www");
                splash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl)));
                    }
                });
            }
            // When the address already has http:, this listener replaces the one set above, and
            // both would open the same address since httpUrl equals url in that case. An address
            // with neither www nor http: leaves the splash without a click action.
            if (url.contains("http:")) {
                splash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
            }
        }

    }
}
