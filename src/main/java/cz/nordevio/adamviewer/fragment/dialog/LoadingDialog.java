/*
 * A progress dialog with an indeterminate spinner that the user cannot dismiss, so the code that
 * shows it must also dismiss it.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A non-cancelable spinner shown while a request runs.
 */
public class LoadingDialog extends DialogFragment {

    public static LoadingDialog newInstance() {
        LoadingDialog dialog = new LoadingDialog();
        // The flag is set on the DialogFragment, because DialogFragment copies its own cancelable
        // flag onto the dialog it creates.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        return dialog;
    }
}
