package com.mirazo.music.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;

/**
 * Holds the dialog from onCreateDialog so messages can be set directly; before that they wait in
 * m() under DIALOG_MESSAGE.
 */
public class MessageDialogFragment extends AlertDialogFragment {
    private AlertDialog dialog;
    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        dialog = (AlertDialog)super.onCreateDialog(bundle);
        return dialog;
    }

    public void setMessage(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        } else {
            if (m() == null) {
                g(new Bundle());
            }
            // Text and resource id share the DIALOG_MESSAGE key, so the later setter replaces the
            // earlier.
            m().putString("DIALOG_MESSAGE", message);
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        if (f() == null) {
            c(false);
        }
        super.d(savedInstanceState);
        if (h()) {
            Bundle bundle = m();
            String message = null;

            if(bundle != null) {
                message = m().getString("DIALOG_MESSAGE");
                // On the shared key, getInt of a stored string gives 0, and getString of a stored
                // int gives null, so only the stored kind takes effect.
                int messageRid = m().getInt("DIALOG_MESSAGE");

                if (!TextUtils.isEmpty(message)) {
                    dialog.setMessage(message);
                }

                // A positive id is applied last.
                if (messageRid > 0) {
                    dialog.setMessage(r().getString(messageRid));
                }
            }
        }
    }

    public void setMessageRes(@StringRes int messageRes) {
        if (dialog != null) {
            dialog.setMessage(r().getString(messageRes));
        } else {
            if (m() == null) {
                g(new Bundle());
            }
            m().putInt("DIALOG_MESSAGE", messageRes);
        }
    }
}
