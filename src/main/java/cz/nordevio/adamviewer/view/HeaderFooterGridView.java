/*
 * Adds full-width header rows to a GridView by wrapping whatever adapter is set in HeaderAdapter,
 * which reserves the first positions for headers and shifts the rest to the wrapped adapter.
 * addHeaderView wraps each header in FullWidthLayout so it spans the grid, and HeaderAdapter fills
 * the remaining cells of its row with Filler views of the same height. The header list and the
 * column count are shared state read on every adapter call, so changing either notifies the
 * adapter; headers may be added before or after setAdapter.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with full-width header rows above the items. Each header takes one whole row, that is numColumns
 * adapter positions: the header at the row's first position and invisible fillers of its height after it. So with
 * h headers the items start at position h * numColumns. Only a selectable header's first position is clickable.
 */
public class HeaderFooterGridView extends GridView {

    /**
     * These are parallel lists: index i of mSelectable belongs to header i.
     */
    private final List<View> mHeaders = new ArrayList<View>();
    private final List<Boolean> mSelectable = new ArrayList<Boolean>();
    // Set from the super constructor (numColumns attribute), so it has no initializer.
    private int mColumns;
    private HeaderAdapter mAdapter;

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view, boolean isSelectable) {
        // Without this wrapper, the header would be measured to one column's width.
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaders.add(container);
        mSelectable.add(isSelectable);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return mHeaders.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // The count is kept here because it is needed during adapter calls; notifying then
        // re-counts the header positions, e.g. 2 headers at 3 columns take 6.
        mColumns = numColumns;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter, null included, is wrapped, so the grid only ever sees HeaderAdapter;
        // getWrappedAdapter returns the original.
        mAdapter = new HeaderAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    private int columns() {
        // Falls back when no positive count was set (e.g. AUTO_FIT, which is negative); the
        // minimum of 1 keeps the divisions below from dividing by zero.
        return mColumns > 0 ? mColumns : Math.max(1, getNumColumns());
    }

    /**
     * Measures itself as wide as the grid's content area instead of one column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            HeaderFooterGridView grid = HeaderFooterGridView.this;
            // Uses the grid's last measured width less its padding, clamped at 0, and forces it
            // with EXACTLY while keeping the given height spec.
            int width = Math.max(0, grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight());
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Invisible rest of a header row, as high as its header (measured just before it in the same row).
     */
    private static class Filler extends View {

        private final View mHeader;

        Filler(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the width its cell offers and the header's height, so the cells of the row
            // line up.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter mWrapped;

        HeaderAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
            if (wrapped != null) {
                // Forwards the wrapped adapter's changes, so the grid refreshes when its data
                // changes.
                wrapped.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }
        }

        private int headerPositions() {
            return mHeaders.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrapped;
        }

        @Override
        public int getCount() {
            return headerPositions() + (mWrapped == null ? 0 : mWrapped.getCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headers = headerPositions();
            if (position < headers) {
                // Only a row's first cell can be enabled: with 3 columns and 2 headers, position 3
                // asks mSelectable.get(1), while 4 and 5 are fillers and return false.
                return position % columns() == 0 && mSelectable.get(position / columns());
            }
            return mWrapped.isEnabled(position - headers);
        }

        @Override
        public Object getItem(int position) {
            int headers = headerPositions();
            return position < headers ? null : mWrapped.getItem(position - headers);
        }

        @Override
        public long getItemId(int position) {
            int headers = headerPositions();
            return position < headers ? -1 : mWrapped.getItemId(position - headers);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which lies outside the counted
            // types and whose views the grid does not recycle, so only the wrapped adapter's types
            // are counted.
            return mWrapped == null ? 1 : mWrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerPositions();
            return position < headers ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mWrapped.getItemViewType(position - headers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headers = headerPositions();
            if (position >= headers) {
                return mWrapped.getView(position - headers, convertView, parent);
            }
            View header = mHeaders.get(position / columns());
            // The same header instance is returned whenever its row is laid out, while a new
            // filler is created each time.
            return position % columns() == 0 ? header : new Filler(parent.getContext(), header);
        }
    }
}
