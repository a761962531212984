/*
 * Feeds a grid of photo thumbnails: each cell is a square, centre-cropped image loaded by Picasso
 * from the content's URL, with the content's description as its content description. The list
 * starts empty and setData replaces it.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo tab thumbnails as square images.
 */
public class PhotoAdapter extends BaseAdapter {

    private BaseFragmentActivity mActivity;
    private List<Content> mImages = new ArrayList<Content>();

    public PhotoAdapter(BaseFragmentActivity activity) {
        mActivity = activity;
    }

    public void setData(List<Content> images) {
        // Keeps the caller's list itself, without copying it.
        mImages = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; only new ones are created and set to crop.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new SquareImageView(mActivity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        image.setContentDescription(mImages.get(position).getDescription());
        // Picasso binds the load to the view, so a recycled cell shows this position's image once
        // it loads.
        Picasso.with(mActivity).load(mImages.get(position).getUrl()).into(image);
        return image;
    }

    /**
     * As tall as the grid column is wide.
     */
    private static class SquareImageView extends ImageView {

        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passes the width spec as the height spec, so the height is measured like the width
            // and the cell comes out square.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
