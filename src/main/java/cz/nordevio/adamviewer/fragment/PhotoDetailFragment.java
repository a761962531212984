/*
 * Pages through the photos of one tab, starting at a chosen image, with a fixed description text
 * below the pager. The instance is retained across configuration changes. Once the view exists,
 * setup either feeds the cached MobileApps data straight into onJsonDownload or asks AdamClient to
 * download it with this fragment as listener. onJsonDownload then fills the pager from the tab's
 * content list, using the tab field inherited from BaseFragment after the superclass call.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.ImagePagerAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;

import roboguice.inject.InjectView;

/**
 * Displays the photos of a tab in a swipeable pager.
 * <p/>
 * A new instance of this fragment can be created using the
 * PhotoDetailFragment.newInstance method.
 */
public class PhotoDetailFragment extends BaseFragment {

    private static final String IMAGE_POSITION_KEY = "imagePosition";

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;

    @InjectView(R.id.description)
    private TextView description;

    public static final String TAG = PhotoDetailFragment.class.getSimpleName();

    /**
     * Creates a new instance of this class, specifying the current image when
     * it is first created.
     *
     * @param imagePosition index position of current image
     * @return new instance
     */
    public static PhotoDetailFragment newInstance(int imagePosition, int tabPosition) {
        // Passes an empty description, so the text view is blank rather than null.
        return newInstance(imagePosition, tabPosition, "");
    }

    /**
     * The tab position is stored under the position key, next to the image index and the
     * description.
     */
    public static PhotoDetailFragment newInstance(int imagePosition, int tabPosition, String description) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE_POSITION_KEY, imagePosition);
        args.putInt("position", tabPosition);
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object alive across activity recreation instead of building a new
        // one.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_photo_detail, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The description comes from the arguments set by either factory.
        description.setText(getArguments().getString("description"));

        setup();

    }


    @Override
    public void onJsonDownload(MobileApps data) {
        super.onJsonDownload(data);

        // Nothing is bound while tab is still null after the superclass has handled the data.
        if (tab != null) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(tab.getContentList(), getActivity());
            viewPager.setAdapter(adapter);
            int imagePosition = getArguments().getInt(IMAGE_POSITION_KEY);
            // Jumps to the image chosen at creation, 0 if none was stored, then hides the host's
            // indeterminate progress, which needs the host to be an ActionBarActivity.
            viewPager.setCurrentItem(imagePosition);
            ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onErrorDownload(String messageRes) {
        super.onErrorDownload(messageRes);
    }

    private void setup() {
        MobileApps data = App.getInstance().getMobileApps();
        if (data != null) {
            onJsonDownload(data);
        } else {
            AdamClient.getInstance().getMobileAppsData(this);
        }
    }

}
