/*
 * Pages a list of images, each as a zoomable PhotoView that Picasso loads from the content's URL.
 * The pages are plain views, so each view is its own page key.
 */
package cz.nordevio.adamviewer.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.model.Content;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * One zoomable image per page.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private List<Content> mImages;
    private FragmentActivity mActivity;

    public ImagePagerAdapter(List<Content> images, FragmentActivity activity) {
        mImages = images;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made per page; destroyItem removes views and none are reused.
        PhotoView view = new PhotoView(mActivity);
        Picasso.with(mActivity).load(mImages.get(position).getUrl()).into(view);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity matches a page to its
        // view.
        return view == object;
    }
}
