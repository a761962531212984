/*
 * A dialog that pages through content for one tab, with a circle page indicator and a close button
 * coloured from the app's colour schema. newInstance stores the tab id in the arguments.
 * onViewCreated reads it back, hands it with the child fragment manager to ViewPagerDialogAdapter,
 * and binds the indicator to the pager. On Honeycomb and later, the close image is tinted in two
 * shades of the primary background colour, one for the normal state and one for the pressed state.
 * All colours come from the MobileApps config held by App.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.viewpagerindicator.CirclePageIndicator;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.ViewPagerDialogAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.view.CloseButton;
import cz.nordevio.adamviewer.view.GraphicsHelper;

import roboguice.inject.InjectView;

public class ViewPagerDialogFragment extends BaseDialogFragment {


    public static final String TAG = ViewPagerDialogFragment.class.getSimpleName();
    @InjectView(R.id.close)
    private CloseButton closeView;
    @InjectView(R.id.pager)
    private ViewPager mPager;
    @InjectView(R.id.titles)
    private CirclePageIndicator titleIndicator;

    /**
     * Set by newInstance and kept in the arguments, from which a recreated dialog takes it.
     */
    int tabId;

    public ViewPagerDialogFragment() {

    }

    public static ViewPagerDialogFragment newInstance(int tabId) {
        ViewPagerDialogFragment dialogFragment = new ViewPagerDialogFragment();
        dialogFragment.tabId = tabId;
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_viewpager, null);
    }

    /**
     * Left empty without calling super, so this dialog adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleBar(view);
        // The arguments are the source, not the field set in newInstance, so a dialog the system
        // recreates, whose field starts at 0, still gets its tab.
        tabId = getArguments().getInt("tabId");
        MobileApps apps = App.getInstance().getMobileApps();

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own drawing visible around
        // the pager.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // inMutable lets the decoded bitmaps be recoloured in place; that option exists from
        // Honeycomb (API 11), so older devices keep the button's default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;

            // The same resource is decoded twice, so each state gets its own bitmap to recolour;
            // the pressed one takes a darker shade of the primary colour.
            Bitmap bitmapNormal = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.close, options);
            GraphicsHelper.changeColor(bitmapNormal, App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt(), true);

            Bitmap bitmapPressed = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.close, options);
            GraphicsHelper.changeColor(bitmapPressed, GraphicsHelper.darkerColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt()), true);


            Drawable normalDrawable = new BitmapDrawable(App.getInstance().getResources(), bitmapNormal);
            Drawable pressedDrawable = new BitmapDrawable(App.getInstance().getResources(), bitmapPressed);


            StateListDrawable selectorDrawable = new StateListDrawable();

            // Order matters: StateListDrawable uses the first matching state set, and the empty
            // set matches every state, so it has to come after the pressed entry.
            selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            selectorDrawable.addState(new int[]{}, normalDrawable);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                closeView.setBackgroundDrawable(selectorDrawable);
            else
                closeView.setBackground(selectorDrawable);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Sizes are dp converted to pixels: on a screen with density 2.0 the radius is 8 px and
        // the stroke is 2.2 px.
        float density = getResources().getDisplayMetrics().density;
        titleIndicator.setRadius(4 * density);
        titleIndicator.setFillColor(apps.getConfig().getColorSchema().getBgPrimaryInt());
        titleIndicator.setBackgroundColor(apps.getConfig().getColorSchema().getBgSecondaryInt());
        titleIndicator.setStrokeColor(apps.getConfig().getColorSchema().getBgPrimaryInt());
        titleIndicator.setStrokeWidth(1.1f * density);
        ViewPagerDialogAdapter adapter = new ViewPagerDialogAdapter(getChildFragmentManager(), tabId);
        adapter.notifyDataSetChanged();
        mPager.setAdapter(adapter);
        // The indicator is bound after setAdapter, because it needs the pager to already have its
        // adapter.
        titleIndicator.setViewPager(mPager);
    }
}
