/*
 * Extends the plain list row with a description and a thumbnail, using the article row layout.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;

import java.util.List;

/**
 * Article rows: image, name and description. setData swaps the items, e.g. for search results.
 * The apps argument is not needed by the rows.
 */
public class NavigationArticleMenuAdapter extends NavigationListMenuAdapter {

    public NavigationArticleMenuAdapter(Context appCtx, FragmentActivity activity, List<Menu.Item> items, MobileApps apps) {
        // Only the layout differs from the plain list; the parent inflates it for each row.
        super(activity, items, R.layout.item_menu_article);
    }

    public void setData(List<Menu.Item> items) {
        // Keeps the given list itself, without copying it.
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    protected void bindRow(View row, Menu.Item item) {
        // The parent binds the name; this method adds the rest of the row.
        super.bindRow(row, item);
        ((TextView) row.findViewById(R.id.description)).setText(item.getDescription());
        ImageView image = (ImageView) row.findViewById(R.id.image);
        if (item.getImage() != null) {
            // The placeholder shows until the image has loaded.
            Picasso.with(mActivity).load(item.getImage().getUrl()).placeholder(R.drawable.noimage_big).into(image);
        } else {
            // Cancels any load still pending for a recycled view, so an earlier item's image
            // cannot arrive later over the placeholder.
            Picasso.with(mActivity).cancelRequest(image);
            image.setImageResource(R.drawable.noimage_big);
        }
    }
}
