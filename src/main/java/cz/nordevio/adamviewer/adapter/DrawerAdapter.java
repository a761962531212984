/*
 * Feeds the side menu's list with one row per item of the given menu, in the config's primary font
 * colour, and highlights the selected row. The selection is kept as an item index, while callers
 * pass list positions that count the header.
 */
package cz.nordevio.adamviewer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Menu;

/**
 * Side menu rows, one per menu item. The header is added to the list by MainActivity, so list
 * position n shows item n - 1.
 */
public class DrawerAdapter extends BaseAdapter {

    /**
     * Semi-transparent black, set as the background of the selected row.
     */
    private static final int SELECTED_COLOR = 0x40000000;

    private MainActivity mActivity;
    private Menu mMenu;
    /**
     * Item index of the highlighted row; starts at 0, the first item.
     */
    private int mSelected = 0;

    public DrawerAdapter(MainActivity activity, Menu menu) {
        mActivity = activity;
        mMenu = menu;
    }

    public void setSelectedItem(int listPosition) {
        // Converts a list position to an item index: position 1, the first item under the header,
        // becomes 0; the header's position 0 gives -1, which matches no row.
        mSelected = listPosition - 1;
        notifyDataSetChanged();
    }

    public int getItemTabId(int itemIndex) {
        // Takes an item index, not a list position.
        return mMenu.getItems().get(itemIndex).getTab();
    }

    @Override
    public int getCount() {
        return mMenu.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return mMenu.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.item_drawer, parent, false));
        row.setText(mMenu.getItems().get(position).getName());
        row.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt());
        // Unselected rows get 0, transparent, which also clears a highlight left on a recycled
        // view.
        row.setBackgroundColor(position == mSelected ? SELECTED_COLOR : 0);
        return row;
    }
}
