/*
 * Shows one page of a tab as a detail screen: title, optional image, a stack of content views, an
 * add-to-calendar row, a more-information link and a date. The page is located from the factory
 * arguments once the app's MobileApps data is available, either straight from the copy cached in
 * App or after AdamClient downloads it and calls back onJsonDownload. onJsonDownload binds every
 * view in one pass, so it is only reached from onViewCreated or from the download it starts, when
 * the injected views exist. The image loads through the field-held Picasso target, and taps on the
 * image, calendar row and link each start another activity.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.component.FitWidthImageView;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.LOG;
import cz.nordevio.adamviewer.util.PicassoTrustAll;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.TextViewPrimary;

import roboguice.inject.InjectView;

public class PageDetailFragment extends BaseFragment implements OnJsonDownloadListener {
    public static String TAG = PageDetailFragment.class.getSimpleName();
    /**
     * Set only by the three-argument newInstanceById; it is a plain field rather than an argument,
     * so it is not kept when the system recreates the fragment from its arguments.
     */
    boolean doNotChangeOptionMenu = false;
    @InjectView(R.id.content)
    private LinearLayout mContentView;
    @InjectView(R.id.title)
    private TextView mTitle;
    @InjectView(R.id.image)
    private FitWidthImageView mImage;
    @InjectView(R.id.more_info_tv)
    private TextView more_info_tv;
    @InjectView(R.id.icon_clock)
    private ImageView iconClock;
    @InjectView(R.id.layout_add_to_calendar)
    private LinearLayout layoutAddToCalendar;
    @InjectView(R.id.text_add_to_calendar)
    private TextViewPrimary textAddToCalendar;
    @InjectView(R.id.date_tv)
    private TextView dateTv;
    /**
     * Name of the tab the page belongs to, filled in by onJsonDownload.
     */
    String tabName;

    /**
     * The page index and tab id travel in the arguments bundle so they survive recreation, while
     * the menu flag is stored directly on the instance.
     */
    public static PageDetailFragment newInstanceById(int pagePosition, int tabId, boolean doNotChangeOptionMenu) {
        PageDetailFragment fragment = new PageDetailFragment();
        fragment.doNotChangeOptionMenu = doNotChangeOptionMenu;
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    public static PageDetailFragment newInstanceById(int pagePosition, int tabId) {
        PageDetailFragment fragment = new PageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Finds the tab by list position instead of id; tabId is left out, so onJsonDownload reads it
     * as -1 and takes the position branch.
     */
    public static PageDetailFragment newInstance(int pagePosition, int tabPosition) {
        PageDetailFragment fragment = new PageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putInt("position", tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the data already cached in App when present; otherwise requests it and lets
        // AdamClient call onJsonDownload or onErrorDownload on this fragment.
        MobileApps data = App.getInstance().getMobileApps();
        if (data != null) {
            onJsonDownload(data);
        } else {
            AdamClient.getInstance().getMobileAppsData(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps data) {
        // Both lookups default to -1: a fragment from newInstance has no tabId, so it falls back
        // to the tab at the stored position, e.g. tabId -1 and position 2 picks the third entry of
        // getTabList.
        int tabId = getArguments().getInt("tabId", -1);
        int tabPosition = getArguments().getInt("position", -1);
        Tab tab;
        if (tabId == -1) {
            tab = data.getTabList().get(tabPosition);
            LOG.print(this,"-1 tab.getName()" + tab.getName() + " >" + tabName );
        } else {tab = data.getTab(tabId);
            LOG.print(this,"tab.getName()" + tab.getName() + " >" + tabName );
        }
        tabName = tab.getName();
        // The page index is read without a default, so a missing key yields 0, the first page of
        // the tab.
        final Page page = tab.getPageList().get(getArguments().getInt("pagePosition"));

        mTitle.setText(page.getTitle());

        final String image = Utils.getImageUrl(page, Utils.ImageSize.full);
        // Pages whose Kladno type is FREE get the bundled placeholder even if an image URL exists;
        // other pages show the full-size image, or hide the view when there is none.
        if (page.getKladnoType() != null && page.getKladnoType() == Page.KladnoType.FREE) {
            mImage.setImageResource(R.drawable.noimage_big);
        } else {
            if (image == null) {
                mImage.setVisibility(View.GONE);
            } else {
                mImage.setVisibility(View.VISIBLE);

                // gallery image
                PicassoTrustAll.getInstance(getActivity())
                        .load(image)
                        .into(target);
                // The URL is captured as final so a tap hands the same full-size image to
                // PhotoActivity under the image_url extra.
                mImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), PhotoActivity.class);
                        intent.putExtra("image_url", image);
                        startActivity(intent);
                    }
                });

            }
        }
        // Only pages without a Kladno type go through addContent and the 20-item limit; typed
        // pages render every item with addKladnoContent.
        if (page.getKladnoType() == null) {

            LOG.print(this, "page.getContentList()" + page.getContentList().size());
            // only the first 20 content items are shown
            int maxsize = 20;
            // For example 35 items are cut to subList(0, 20), indices 0 to 19, and that shorter
            // list is stored back on the page before the loop.
            if (page.getContentList().size() > maxsize)
                page.setContentList(page.getContentList().subList(0, maxsize));
            for (Content item : page.getContentList()) {
                addContent(item, mContentView);
            }
        } else {
            for (Content item : page.getContentList()) {
                addKladnoContent(item, mContentView, page.getKladnoType());
            }
        }

        // The calendar row is wired only for tabs configured as calendars; otherwise it is removed
        // from the layout.
        if (tab.getConfig().isCalendar()) {
            layoutAddToCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_EDIT with the calendar event item type opens an event editor
                    // prefilled from the page; endTime is beginTime plus 60 * 60 * 1000 =
                    // 3,600,000 ms, one hour later, while the event is also marked all day.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", page.getDateFromAsDate().getTime());
                    intent.putExtra("allDay", true);
                    intent.putExtra("endTime", page.getDateFromAsDate().getTime() + 60 * 60 * 1000);
                    intent.putExtra("title", page.getTitle());
                    startActivity(intent);
                }
            });
            // Tints the add-to-calendar icon with the primary font color from the app's color
            // schema.
            iconClock.setImageDrawable(GraphicsHelper.getColoredDrawable(getActivity(), R.drawable.icon_add_to_calendar,
                    App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(),false));

            textAddToCalendar.setText(page.getDateFromMoreNice());
        } else {
            layoutAddToCalendar.setVisibility(View.GONE);
        }
        // The link is trimmed both here and before parsing, so a link of only spaces counts as
        // empty and hides the more-information text.
        if (page.getLink().trim().length()>0) {

            // The label text comes from the vocabulary stored in preferences under
            // other_link_more_Information.
            more_info_tv.setText(Vocabulary.getFromPreferences(getActivity()).get("other_link_more_Information"));

            more_info_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(page.getLink().trim()));
                    startActivity(i);
                }
            });
        }
        else {
            more_info_tv.setVisibility(View.GONE);

        }
        // The date text is shown unless the tab's ShowTime setting is no.
        if (tab.getConfig().getShowTime() == Tab.Config.ShowTime.no) {
            dateTv.setVisibility(View.GONE);
        } else {
            dateTv.setText(page.getDateFromMoreNice());
        }
    }

    @Override
    public void onErrorDownload(String messageRes) {

    }

    /**
     * Kept in a field because Picasso holds targets only weakly; a target created inline could be
     * collected before the bitmap arrives.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
            // The view is hidden while resizeImageToFullscreen adjusts it to the bitmap and is
            // shown again afterwards.
            mImage.setImageBitmap(bmp);
            mImage.setVisibility(View.GONE);
            Utils.resizeImageToFullscreen(getBaseActivity(), mImage, bmp);
            mImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load only logs, and the image view keeps whatever it showed before.
            Log.e("Picasso", "onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };
}
