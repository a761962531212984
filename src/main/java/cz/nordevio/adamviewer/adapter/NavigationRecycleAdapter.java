/*
 * Binds a navigation grid for a staggered-grid RecyclerView. Adapter position 0 is a full-width
 * logo loaded from the logo URL. Each later position shows the menu item at that position minus
 * one, with a Picasso image and an optional title. Clicking an item refreshes the global app data
 * from preferences, finds the stored Tab whose id matches the item's tab, and hands it to the
 * listener.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.listener.RecyclerViewTabShowListener;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Utils;

public class NavigationRecycleAdapter extends RecyclerView.Adapter<NavigationRecycleAdapter.ViewHolder> {
	private Menu mMenu;
	private MobileApps mMobileApps;
	private Context mContext;
	private RecyclerViewTabShowListener mListener;
	private ColorSchema mColorSchema;
	private String mLogoUrl;


	public NavigationRecycleAdapter(String pLogoUrl, MobileApps pMobileApps, Menu pMenu, Context context, RecyclerViewTabShowListener listener) {
		mMobileApps = pMobileApps;
		mMenu = pMenu;
		mContext = context;
		mListener = listener;
		// The colour schema is read once here, so mobile apps must already carry a config. Later
		// colour changes in App are not seen by an existing adapter.
		mColorSchema = mMobileApps.getConfig().getColorSchema();
		mLogoUrl = pLogoUrl;

	}

	/**
	 * The logo and the menu items share this one layout; they differ only in how onBindViewHolder
	 * fills them.
	 */
	public NavigationRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_navigation_auto_grid_image, parent, false);
		return new ViewHolder(v);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView mImage;
		public LinearLayout mContainer;
		public TextView mText;

		public ViewHolder(View itemView) {
			super(itemView);
			mImage = (ImageView)itemView.findViewById(R.id.image);
			mContainer = (LinearLayout)itemView.findViewById(R.id.container);
			mText = (TextView)itemView.findViewById(R.id.text);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int adapterPosition) {

		boolean showTitle;
		if(adapterPosition > 0) {

			((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(false);
			// position 0 is the logo, menu items start at 1
			final int position = adapterPosition-1;
			// For example, adapter position 3 binds menu item 2. The click handler below captures
			// the same index.
			Menu.Item item = mMenu.getItems().get(position);

			String name = item.getName();
			// A null name becomes empty, so the check further down hides the title for it too.
			if (name == null || name.isEmpty()) name = "";

			int textColor = mColorSchema.getFontSecondaryInt();
			holder.mText.setTextColor(textColor);
			holder.mText.setText(name);

			// Padding follows only the menu's text flag, while title visibility also depends on
			// the name being non-empty.
			showTitle = mMenu.isText();
			if (showTitle) {
				holder.mContainer.setPadding(Utils.dpToPx(mContext, 3), Utils.dpToPx(mContext, 3), Utils.dpToPx(mContext, 3), Utils.dpToPx(mContext, 3));
			} else {
				holder.mContainer.setPadding(0, 0, 0, 0);
			}


			if (name.equals("")) showTitle = false;


			if (showTitle) {
				holder.mText.setVisibility(View.VISIBLE);
				// Text size is picked from the column count: 2 gives 15, 3 gives 12 and 4 gives 9.
				// Any other count leaves whatever size this view last had.
				if (mMenu.getColumns() == 2) holder.mText.setTextSize(15);
				else if (mMenu.getColumns() == 3)
					holder.mText.setTextSize(12);
				else if (mMenu.getColumns() == 4)
					holder.mText.setTextSize(9);
			} else {
				holder.mText.setVisibility(View.GONE);
			}

			// Clears the picture left by a recycled holder, so an item without an image, or one
			// still loading, shows nothing stale.
			holder.mImage.setImageResource(0);

			if (item.getImage() != null) {

				Picasso.with(mContext).load(item.getImage().getUrl())
						.into(holder.mImage);

			}

			holder.mContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(position>=0) {

						// Reloads the shared MobileApps from preferences before the tab is opened.
						App.getInstance().setMobileApps(AppPreferences.getApps());

						Menu.Item item = mMenu.getItems().get(position);

						Tab tab = null;

						int tabID = item.getTab();

						// Scans every stored tab. If ids repeat, the last match wins; if none
						// matches, the click does nothing.
						for (Tab t : AppPreferences.getTabs()) {

							if (t.getId() == tabID) tab = t;
						}

						if (tab != null) {
							mListener.onTabSelected(tab);
						}
					}

				}
			});
		}
		else{

			holder.mText.setVisibility(View.GONE);
			holder.mContainer.setPadding(0, 0, 0, 0);
			// a holder recycled from a menu item keeps no click of that item
			holder.mContainer.setOnClickListener(null);

			Picasso.with(mContext).load(mLogoUrl)
					.into(holder.mImage);

			((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
			TypedValue typedValue = new TypedValue();


		}

	}

	@Override
	public int getItemViewType(int position) {

		// Only the default type is returned, so all positions share one view type.
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {


		// The extra slot is the logo, so an empty menu still shows one cell.
		return  mMenu.getItems().size()+1;

	}
}
