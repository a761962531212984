/*
 * Builds the cells of a grid menu from a Menu passed to setData; until then the grid is empty.
 * Each image's height comes from the screen width and the column count, its round background from
 * the menu shape, and the name visibility and cell border from flags of the config and menu.
 * Colours come from the config's colour schema.
 */
package cz.nordevio.adamviewer.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells with the item's image and name: names shown when the config or the menu asks for them,
 * cell borders from the config, a round background behind the image for CIRCLE and ROUNDED menus.
 */
public class NavigationGridMenuAdapter extends BaseAdapter {

    private FragmentActivity mActivity;
    private int mColumns;
    private Config mConfig;
    private List<Menu.Item> mItems = new ArrayList<Menu.Item>();
    private Menu.Shape mShape;
    /**
     * Whether names show; set on each setData call.
     */
    private boolean mTitles;

    /**
     * columns must equal the grid's column count and be positive, since getView divides the screen
     * width by it.
     */
    public NavigationGridMenuAdapter(FragmentActivity activity, int columns, MobileApps apps) {
        mActivity = activity;
        mColumns = columns;
        mConfig = apps.getConfig();
    }

    public void setData(Menu menu) {
        mItems = menu.getItems();
        mShape = menu.getShape();
        // Names show when either the config or the menu asks for them.
        mTitles = mConfig.isTitles() || menu.isText();
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.item_grid_menu, parent, false);
        Menu.Item item = mItems.get(position);
        ColorSchema colors = mConfig.getColorSchema();

        ImageView image = (ImageView) cell.findViewById(R.id.image);
        // One column's share of the screen width less 16 dp in pixels; e.g. 3 columns on a 1080 px
        // wide screen give 360 px less the converted 16 dp.
        image.getLayoutParams().height = Utils.getScreenDimensions().x / mColumns - Utils.dpToPx(16);
        // CIRCLE draws an oval, ROUNDED a rectangle with 12 dp corners, both filled with the
        // primary background colour; the 12 dp padding keeps the image inside the shape.
        if (mShape == Menu.Shape.CIRCLE || mShape == Menu.Shape.ROUNDED) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(colors.getBgPrimaryInt());
            if (mShape == Menu.Shape.CIRCLE) {
                shape.setShape(GradientDrawable.OVAL);
            } else {
                shape.setCornerRadius(Utils.dpToPx(12));
            }
            ViewCompat.setBackground(image, shape);
            image.setPadding(Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12));
        }
        if (item.getImage() != null) {
            Picasso.with(mActivity).load(item.getImage().getUrl()).into(image);
        } else {
            // Cancels a load still pending for a recycled cell, so an earlier item's image cannot
            // replace the placeholder.
            Picasso.with(mActivity).cancelRequest(image);
            image.setImageResource(R.drawable.noimage_big);
        }

        TextView name = (TextView) cell.findViewById(R.id.name);
        name.setText(item.getName());
        name.setTextColor(colors.getFontSecondaryInt());
        // GONE rather than INVISIBLE, so a hidden name takes no space.
        name.setVisibility(mTitles ? View.VISIBLE : View.GONE);

        // The border is set as the whole cell's background: a 1 dp outline in the secondary font
        // colour.
        if (mConfig.isBorders()) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(Utils.dpToPx(1), colors.getFontSecondaryInt());
            ViewCompat.setBackground(cell, border);
        }
        return cell;
    }
}
