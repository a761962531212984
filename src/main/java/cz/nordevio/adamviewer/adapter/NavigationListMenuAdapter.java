/*
 * Binds menu items to rows of a given layout, reusing recycled rows, and leaves what a row shows
 * to bindRow, which subclasses extend. The public constructor uses the plain list layout; the
 * protected one lets a subclass pick its own.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.Menu;

import java.util.List;

/**
 * Menu items as plain rows with their name; NavigationArticleMenuAdapter adds more to each row.
 */
public class NavigationListMenuAdapter extends BaseAdapter {

    protected FragmentActivity mActivity;
    /**
     * Protected so a subclass can swap the items and then notify.
     */
    protected List<Menu.Item> mItems;
    private int mLayout;

    /**
     * The context argument is not kept.
     */
    public NavigationListMenuAdapter(Context appCtx, FragmentActivity activity, List<Menu.Item> items) {
        this(activity, items, R.layout.item_menu_list);
    }

    protected NavigationListMenuAdapter(FragmentActivity activity, List<Menu.Item> items, int layout) {
        mActivity = activity;
        mItems = items;
        mLayout = layout;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : mActivity.getLayoutInflater().inflate(mLayout, parent, false);
        bindRow(row, mItems.get(position));
        return row;
    }

    /**
     * Each layout used must contain a TextView with id name; subclasses call this first.
     */
    protected void bindRow(View row, Menu.Item item) {
        ((TextView) row.findViewById(R.id.name)).setText(item.getName());
    }
}
