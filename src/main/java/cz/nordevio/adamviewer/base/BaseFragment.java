package cz.nordevio.adamviewer.base;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.component.FitWidthImageView;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.List;

import roboguice.fragment.RoboFragment;

/**
 * Parent of the app's screens. The downloaded apps data fills mobileApp, colorSchema and, unless a subclass has
 * already set it, the tab named by the "tabId" or "position" argument.
 */
public class BaseFragment extends RoboFragment implements OnJsonDownloadListener {

    protected Tab tab;
    protected MobileApps mobileApp;
    protected ColorSchema colorSchema;

    private Handler mBannerHandler;
    private Runnable mBannerRunnable;
    private int mBannerPosition;

    @Override
    public void onJsonDownload(MobileApps apps) {
        // A null result leaves mobileApp, colorSchema and tab as they were.
        if (apps == null) {
            return;
        }
        mobileApp = apps;
        colorSchema = apps.getConfig().getColorSchema();
        // A tab that is already set, by a subclass or an earlier download, is kept. A later
        // download does not replace it.
        if (tab == null) {
            tab = getTab(apps);
        }
    }

    @Override
    public void onErrorDownload(String message) {
        // The download can finish after the fragment is detached. With no activity there is no
        // context for the toast, so the message is dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onResponse(AdamResponse response) {
    }

    /**
     * Puts the tab id under "tabId", where onJsonDownload reads it.
     */
    protected static <T extends Fragment> T withTabId(T fragment, int tabId) {
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    /** The apps already downloaded, else a download; either way onJsonDownload fills the screen. */
    protected void loadData() {
        MobileApps data = App.getInstance().getMobileApps();
        if (data != null) {
            onJsonDownload(data);
        } else {
            AdamClient.getInstance().getMobileAppsData(this);
        }
    }

    /**
     * Unlike loadData, this always downloads again, even when the apps are already held by App.
     */
    public void refreshFragmentContent() {
        AdamClient.getInstance().getMobileAppsData(this);
    }

    public BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    /**
     * The tab the arguments name: "tabId" when present and not -1, else the index "position" into the tab list.
     */
    public Tab getTab(MobileApps apps) {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        int tabId = args.getInt("tabId", -1);
        // -1 is the default for a missing key, so a tab id of -1 falls through to "position".
        if (tabId != -1) {
            return apps.getTab(tabId);
        }
        int position = args.getInt("position", -1);
        // A position that is missing or out of range gives null rather than an exception.
        if (position >= 0 && position < apps.getTabList().size()) {
            return apps.getTabList().get(position);
        }
        return null;
    }

    /**
     * Rotates the tab's banners in the image view: the first after 100 ms, then a new one every 11 s. Without
     * banners the container is hidden. A tap opens the banner's link, if it has one.
     */
    public void setupBannerTimer(Tab bannerTab, LinearLayout container, final ImageView banner) {
        final List<Banner> banners = bannerTab.getBannerList();
        // A second call cancels the running rotation first, so two runnables never advance the
        // same view.
        if (mBannerHandler != null) {
            mBannerHandler.removeCallbacks(mBannerRunnable);
        }
        if (banners == null || banners.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        // Starting at -1 makes the first run show banner 0: (-1 + 1) % size = 0. With 3 banners
        // the order is 0, 1, 2, 0, …
        mBannerPosition = -1;
        mBannerHandler = new Handler();
        mBannerRunnable = new Runnable() {
            @Override
            public void run() {
                // Once the fragment is detached, the runnable returns without reposting, and the
                // chain ends.
                if (getActivity() == null) {
                    return;
                }
                mBannerPosition = (mBannerPosition + 1) % banners.size();
                // Each click listener captures its own banner, so a tap opens the banner that is
                // shown, not a later one.
                final Banner current = banners.get(mBannerPosition);
                Picasso.with(getActivity()).load(current.getUrl()).into(banner);
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!current.getLink().isEmpty()) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(current.getLink())));
                        }
                    }
                });
                // Reposting from inside run keeps the 11 s cycle going until removeCallbacks stops
                // it.
                mBannerHandler.postDelayed(this, 11000);
            }
        };
        mBannerHandler.postDelayed(mBannerRunnable, 100);
    }

    @Override
    public void onDestroyView() {
        // The rotation is stopped before the view goes. Otherwise it would keep loading into an
        // ImageView that is no longer shown.
        if (mBannerHandler != null) {
            mBannerHandler.removeCallbacks(mBannerRunnable);
        }
        super.onDestroyView();
    }

    /**
     * Adds one content item: "image" as a full-width image, "html" as formatted text, anything else as plain text.
     */
    public void addContent(Content content, LinearLayout container) {
        View view;
        if ("image".equals(content.getType())) {
            ImageView image = new FitWidthImageView(getActivity());
            Picasso.with(getActivity()).load(content.getUrl()).into(image);
            view = image;
        } else {
            TextView text = new TextView(getActivity());
            if ("html".equals(content.getType())) {
                text.setText(Html.fromHtml(content.getText()));
                text.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                text.setText(content.getText());
            }
            view = text;
        }
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * As addContent; texts of a FREE page are emphasised.
     */
    public void addKladnoContent(Content content, LinearLayout container, Page.KladnoType kladnoType) {
        addContent(content, container);
        // addContent always appends exactly one child, so the last child is the one just added.
        View added = container.getChildAt(container.getChildCount() - 1);
        if (kladnoType == Page.KladnoType.FREE && added instanceof TextView) {
            ((TextView) added).setTypeface(null, Typeface.BOLD);
        }
    }
}
