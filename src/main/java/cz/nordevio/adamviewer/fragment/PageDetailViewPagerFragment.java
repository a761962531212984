/*
 * Shows the pages of one tab in a ViewPager with a circle indicator, starting at a chosen page.
 * Like the single-page detail screen, it binds either from the MobileApps data cached in App or
 * after AdamClient downloads it and calls onJsonDownload. Pages come from ViewPagerDialogAdapter,
 * built for the tab id on the child fragment manager so the page fragments are nested inside this
 * one.
 */
package cz.nordevio.adamviewer.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.ViewPagerDialogAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

import roboguice.inject.InjectView;

public class PageDetailViewPagerFragment extends BaseFragment implements OnJsonDownloadListener {

    public static String TAG = PageDetailViewPagerFragment.class.getSimpleName();

    @InjectView(R.id.titles)
    private CirclePageIndicator titleIndicator;
    @InjectView(R.id.pager)
    private ViewPager mPager;
    String tabName;

    /**
     * This is the only factory, so both the start page and the tab id are always in the arguments
     * and the tab is always looked up by id.
     */
    public static PageDetailViewPagerFragment newInstanceById(int pagePosition, int tabId) {
        PageDetailViewPagerFragment fragment = new PageDetailViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_viewpager, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        int tabId = getArguments().getInt("tabId", -1);
        // This radius is replaced a few lines below by the density-scaled value.
        titleIndicator.setRadius(20);

        int pagePosition = getArguments().getInt("pagePosition", -1);

        Tab tab = data.getTab(tabId);
        tabName = tab.getName();
        // The indicator uses the primary background color at alpha 124 of 255, about half opaque.
        int indicatorColor = data.getConfig().getColorSchema().getBgPrimaryInt();
        indicatorColor = Color.argb(124, Color.red(indicatorColor), Color.green(indicatorColor),Color.blue(indicatorColor));
        // Sizes are in dp scaled to pixels: at density 2.0 the dot radius is 10 px and the stroke
        // width 2.2 px.
        float density = getResources().getDisplayMetrics().density;
        titleIndicator.setRadius(5 * density);

        titleIndicator.setFillColor(indicatorColor);
        titleIndicator.setStrokeColor(indicatorColor);
        titleIndicator.setStrokeWidth(1.1f * density);

        final ViewPagerDialogAdapter adapter = new ViewPagerDialogAdapter(getChildFragmentManager(), tabId);
        adapter.notifyDataSetChanged();
        mPager.setAdapter(adapter);
        titleIndicator.setViewPager(mPager);
        // Set after the adapter and indicator are attached so the indicator follows the jump; a
        // missing pagePosition of -1 is treated by ViewPager as the first page.
        mPager.setCurrentItem(pagePosition);

    }

    @Override
    public void onErrorDownload(String messageRes) {

    }


}
