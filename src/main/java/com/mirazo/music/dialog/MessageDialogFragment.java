/*
 * Adds a message body to the alert dialog fragment, given as plain text or as a string resource
 * id. It keeps its own reference to the dialog the superclass creates, and sets the message
 * straight on it once that exists. onActivityCreated lets the superclass apply any stored button
 * labels first, then applies a stored message.
 */
package com.mirazo.music.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;

/**
 * Holds the dialog from onCreateDialog so messages can be set directly; before that they wait in
 * getArguments() under DIALOG_MESSAGE.
 */
public class MessageDialogFragment extends AlertDialogFragment {
    /**
     * Null until onCreateDialog runs; the setters use this null check to choose between setting
     * the message directly and deferring it.
     */
    private AlertDialog dialog;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The cast holds because the superclass always returns the AlertDialog its builder
        // creates.
        dialog = (AlertDialog)super.onCreateDialog(bundle);
        return dialog;
    }

    public void setMessage(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        } else {
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            getArguments().putString("DIALOG_MESSAGE", message);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Same guard as the superclass: without a dialog the fragment is switched out of dialog
        // mode before super runs.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        if (getShowsDialog()) {
            Bundle bundle = getArguments();
            String message = null;

            if(bundle != null) {
                // The key holds either a String or an int. Bundle returns null from getString and
                // 0 from getInt when the stored type differs, so at most one of the two branches
                // below sets the message.
                message = getArguments().getString("DIALOG_MESSAGE");
                int messageRid = getArguments().getInt("DIALOG_MESSAGE");

                if (!TextUtils.isEmpty(message)) {
                    dialog.setMessage(message);
                }

                if (messageRid > 0) {
                    dialog.setMessage(getResources().getString(messageRid));
                }
            }
        }
    }

    public void setMessageRes(@StringRes int messageRes) {
        if (dialog != null) {
            dialog.setMessage(getResources().getString(messageRes));
        } else {
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            // Shares the DIALOG_MESSAGE key with setMessage, so whichever deferred setter is
            // called last replaces the other's value.
            getArguments().putInt("DIALOG_MESSAGE", messageRes);
        }
    }
}
