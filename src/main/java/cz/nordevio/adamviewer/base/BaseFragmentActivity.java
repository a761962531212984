/*
 * Base activity for the app's screens. Fragments are swapped into the R.id.content container,
 * optionally with a back-stack entry, and alert dialogs with a single OK button can be shown.
 */
package cz.nordevio.adamviewer.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cz.nordevio.adamviewer.R;

import roboguice.activity.RoboActionBarActivity;

/**
 * Parent of the app's activities: fragment replacement into R.id.content and simple alert dialogs.
 */
public class BaseFragmentActivity extends RoboActionBarActivity {

    protected static final String TAG = BaseFragmentActivity.class.getSimpleName();

    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace removes whatever fragments sit in R.id.content and adds this one under the tag.
        transaction.replace(R.id.content, fragment, tag);
        if (addToBackStack) {
            // The back-stack entry has the same name as the tag, so Back undoes the replacement
            // and restores the previous fragment.
            transaction.addToBackStack(tag);
        }
        // Commit only schedules the transaction, so the new fragment is not attached when this
        // method returns.
        transaction.commit();
    }

    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }

    /**
     * A null listener makes the OK button just close the dialog.
     */
    public void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .show();
    }
}
