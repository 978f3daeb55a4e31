/*
 * Shows a ProgressDialog whose message can be set from a string resource before or after the
 * dialog exists. A pending id waits in the arguments and is applied in onActivityCreated. On API
 * levels up to KITKAT the window gets the TYPE_SYSTEM_ERROR type. A cancel listener attached after
 * the superclass setup dismisses the fragment.
 */
package com.mirazo.music.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.WindowManager;

public class ProgressDialogFragment extends DialogFragment {
    /**
     * The canonical class name, usable as a tag when adding or finding this fragment.
     */
    public static final String TAG = ProgressDialogFragment.class.getCanonicalName();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    private ProgressDialog progressDialog;
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        progressDialog = new ProgressDialog(getActivity());
        // Only API levels up to and including KITKAT get the system-error window type; later
        // levels keep the ProgressDialog's default type.
        if (progressDialog.getWindow() != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        }
        return progressDialog;
    }

    public void setMessageRes(@StringRes int messageRes) {
        // Once the dialog exists the text is set immediately and nothing is stored, so
        // onActivityCreated has nothing to reapply for this call.
        if (progressDialog != null) {
            progressDialog.setMessage(getResources().getString(messageRes));
        } else {
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            // Read back in onActivityCreated() under the same DIALOG_MESSAGE key.
            getArguments().putInt("DIALOG_MESSAGE", messageRes);
        }
    }
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Switches out of dialog mode when no dialog was created, before the superclass runs.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        // Cancelling calls dismiss(), then dismissListener when one is set.
        getDialog().setOnCancelListener(cancelListener);

        // Without a bundle (no setMessageRes call before showing) the message stays empty.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // setMessageRes stores an int, so getString gives null and only the resource branch sets
        // the text. A missing key gives 0, which leaves the message unchanged.
        String message = args.getString("DIALOG_MESSAGE");
        int messageRid = args.getInt("DIALOG_MESSAGE");

        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }

        if (messageRid > 0) {
            progressDialog.setMessage(getResources().getString(messageRid));
        }
    }
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dismiss();
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    };
}
