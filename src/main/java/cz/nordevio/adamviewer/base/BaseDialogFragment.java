package cz.nordevio.adamviewer.base;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.MobileApps;

import roboguice.fragment.RoboDialogFragment;

/**
 * Parent of the app's dialogs, which draw their own title bar.
 */
public class BaseDialogFragment extends RoboDialogFragment {

    /**
     * Drops the window's own title (called from onViewCreated, before the dialog gets its content) and colours the
     * layout's title (R.id.push_title, when the layout has one) with the primary background colour.
     */
    public void setTitleBar(View view) {
        // getDialog() is null when the fragment is shown embedded rather than as a dialog; the
        // title feature is then skipped.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        MobileApps apps = App.getInstance().getMobileApps();
        View title = view.findViewById(R.id.push_title);
        // apps is null before the app data is loaded, and some layouts have no TextView with this
        // id; both skip the colouring.
        if (apps != null && title instanceof TextView) {
            ((TextView) title).setTextColor(apps.getConfig().getColorSchema().getBgPrimaryInt());
        }
    }
}
