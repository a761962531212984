/*
 * Displays one voucher taken from App's cached voucher list by the position stored in the fragment
 * arguments. setup() either uses MobileApps data App already holds or downloads it, and either way
 * onJsonDownload fills the screen. It sets the expiration text, the submit button, the repeat
 * note, the title, an HTML body rendered in a WebView and an optional image loaded by Picasso.
 * Pressing the button either shows an expired message or asks for confirmation, then tells the
 * server to use the voucher through AdamClient. Text comes from the Vocabulary kept in
 * preferences, and colors come from colorSchema.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.LOG;

import cz.nordevio.adamviewer.view.Button;

import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * This fragment shows the detail of a single voucher.
 */
public class VoucherDetailFragment extends BaseFragment {
    public final static String TAG = VoucherDetailFragment.class.getSimpleName();

    /**
     * The view fields are filled by RoboGuice from the given ids and can be used only after the
     * view is created.
     */
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.date_tv)
    TextView date_tv;
    @InjectView(R.id.webview)
    WebView webview;
    @InjectView(R.id.image)
    ImageView image;
    @InjectView(R.id.relative_image_layout)
    RelativeLayout relative_image_layout;
    @InjectView(R.id.buttonSubmit)
    Button buttonSubmit;
    @InjectView(R.id.use_text)
    TextView use_text;

    /**
     * Kept in a field because Picasso holds its targets only weakly; a local target could be
     * garbage-collected before the bitmap arrives.
     */
    Target target;

    public static VoucherDetailFragment newInstance(int position) {
        VoucherDetailFragment fragment = new VoucherDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voucher_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        super.onJsonDownload(apps);

        // The position indexes App's cached voucher list, so it must be within that list's range
        // when the data arrives.
        int position = getArguments().getInt("position");

        Vocabulary vocabulary = Vocabulary.getFromPreferences(App.getInstance());
        final Voucher voucher = App.getInstance().getVouchers().get(position);

        setupExpirationDate(voucher, vocabulary);
        setupUseVoucher(voucher, vocabulary);

        // The note under the button depends on whether the voucher may be used repeatedly or only
        // once.
        if (voucher.isRepeat()) {
            use_text.setText(vocabulary.get("client_voucher_repeat"));
        } else {
            use_text.setText(vocabulary.get("client_voucher_only_once"));
        }
        title.setText(voucher.getName());
        title.setTextColor(colorSchema.getFontSecondaryInt());
        setupWebView(voucher);
        setupImage(voucher);
    }

    @Override
    public void onErrorDownload(String messageRes) {
        super.onErrorDownload(messageRes);
    }

    private void setup() {
        MobileApps mobileApp = App.getInstance().getMobileApps();
        if (mobileApp == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(mobileApp);
        }
    }

    private void setupWebView(Voucher voucher) {

        // The secondary font color as a string is reused inside the HTML below, so the body text
        // matches the title color.
        String color = colorSchema.getFontSecondaryString();
        // setLayerType exists only from API 11, so older devices keep the default layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, new Paint());
        }

        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setWebChromeClient(new WebChromeClient());

        // Blocking focus on the WebView and its children keeps it from taking focus away from the
        // rest of the screen.
        webview.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
        webview.setFocusableInTouchMode(false);
        webview.setFocusable(false);

        // The voucher HTML is wrapped so table cells and plain text share one color; with the
        // color "#333333" the page starts with "<style>td, th {color: #333333}</style><div
        // style='color:#333333'>". No base URL is given.
        webview.loadDataWithBaseURL(null, "<style>td, th {color: " + color + "}</style>" +
                        "<div style='color:" + color + "'>" + voucher.getHtml() + "</div>",
                "text/html", "utf-8", null);
        webview.setVisibility(View.VISIBLE);
    }

    private void setupImage(Voucher voucher) {
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                image.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        // A voucher without an image leaves the ImageView as it is; a failed load also changes
        // nothing.
        if (voucher.getImage() != null) {
            Picasso.with(getActivity()).load(voucher.getImage().getFull().getUrl()).into(target);
        }
    }

    private void setupUseVoucher(final Voucher voucher, final Vocabulary vocabulary) {

        buttonSubmit.setText(vocabulary.get("client_voucher_submit_button"));
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A voucher counts as expired only if it has an expiration earlier than now,
                // compared in milliseconds; a voucher with no expiration is never treated as
                // expired here.
                if (voucher.getExpiration() != null && voucher.getExpiration().getTime() < new Date().getTime()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(vocabulary.get("other_voucher_expired"))
                            .setPositiveButton("Ok", null)
                            .show();
                } else {
                    // Reloaded from preferences through the activity, and this copy hides the
                    // parameter of the same name for the dialog and the server callbacks.
                    final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button sends the request, using the voucher id;
                            // the negative button just lets the dialog close.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    AdamClient.getInstance().useVouchers(voucher.getId(),
                                            new OnJsonResponseListener<List<Voucher>>() {
                                                @Override
                                                public void onResponse(List<Voucher> vouchers) {
                                                    // The server's reply replaces the whole cached
                                                    // voucher list. The detail screen is then popped, so
                                                    // the previous screen can show the updated list;
                                                    // a screen already left has nothing to pop.
                                                    App.getInstance().setVouchers(vouchers);
                                                    if (getActivity() != null) {
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    }
                                                }

                                                @Override
                                                public void onVolleyError(VolleyError error) {
                                                    // The toast is shown only while the fragment is
                                                    // still attached, since the reply may come after the
                                                    // user left the screen; the log line is written
                                                    // either way.
                                                    if (getActivity() != null) {
                                                        Toast.makeText(getActivity(), vocabulary.get("other_voucher_failed_to_use"), Toast.LENGTH_SHORT).show();
                                                    }
                                                    LOG.print(this, "onVolleyError");
                                                }
                                            });
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(vocabulary.get("form_dialog_use_html_message"))
                            .setPositiveButton(vocabulary.get("form_dialog_use"), dialogClickListener)
                            .setNegativeButton(vocabulary.get("form_dialog_answer_no"), dialogClickListener)
                            .show();
                }
            }
        });
    }

    private void setupExpirationDate(Voucher voucher, Vocabulary vocabulary) {
        // An empty expiration string hides the date line. The string must not be null, because
        // length() is called on it.
        if (voucher.getExpirationStr().length() > 0) {
            date_tv.setText(vocabulary.get("client_voucher_expiration_to") + " " + voucher.getExpirationStr());
        } else {
            date_tv.setVisibility(View.GONE);
        }
        date_tv.setText(vocabulary.get("client_voucher_expiration_to") + " " + voucher.getExpirationStr());
    }

}
