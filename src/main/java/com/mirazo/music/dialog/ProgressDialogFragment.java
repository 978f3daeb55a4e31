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

/**
 * Progress dialog whose message can be set before or after the dialog exists.
 */
public class ProgressDialogFragment extends DialogFragment {
    public static final String TAG = ProgressDialogFragment.class.getCanonicalName();

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
    }

    private ProgressDialog progressDialog;
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        progressDialog = new ProgressDialog(q());
        // TYPE_SYSTEM_ERROR is used only up to KITKAT (API 19).
        if (progressDialog.getWindow() != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        }
        return progressDialog;
    }

    public void setMessageRes(@StringRes int messageRes) {
        if (progressDialog != null) {
            progressDialog.setMessage(r().getString(messageRes));
        } else {
            if (m() == null) {
                g(new Bundle());
            }
            // Read back in d() under the same DIALOG_MESSAGE key.
            m().putInt("DIALOG_MESSAGE", messageRes);
        }
    }
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void d(Bundle savedInstanceState) {
        if (f() == null) {
            c(false);
        }
        super.d(savedInstanceState);
        // Cancelling calls e(), then dismissListener when one is set.
        f().setOnCancelListener(cancelListener);

        // m() is read here with no null check, so a bundle must be in place before d() runs, e.g.
        // from setMessageRes.
        String message = m().getString("DIALOG_MESSAGE");
        // A stored int gives null from getString, so only the resource path sets text.
        int messageRid = m().getInt("DIALOG_MESSAGE");

        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }

        if (messageRid > 0) {
            progressDialog.setMessage(r().getString(messageRid));
        }
    }
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            e();
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    };
}
