/*
 * Shows an AlertDialog with up to three buttons: confirm, cancel and neutral. Each button goes
 * through a private click listener to an overridable onXxxClick method, which calls the caller's
 * listener and then dismisses. The caller's listeners are read at click time, so they can be set
 * before or after the buttons. The dialog's window type comes from WindowTypeHelper.
 */
package com.mirazo.music.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.mirazo.music.player.permission.OverlayPermissionChecker;
import com.mirazo.music.util.WindowTypeHelper;

/**
 * Button labels set before getDialog() exists are kept as resource ids in getArguments() and
 * applied in onActivityCreated(); once getDialog() exists they go straight onto the dialog.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * The caller's listener runs before dismiss(), and dismiss() runs even when no listener is set.
     */
    protected void onConfirmClick() {
        if (confirmListener != null) {
            confirmListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        dismiss();
    }

    /**
     * 确定按钮.
     */
    public void setConfirmButton(@StringRes int labelRes) {
        // With no dialog yet, the id goes into getArguments() under CONFIRM_RID, creating the bundle first
        // when there is none.
        if (getDialog() != null) {
            ((AlertDialog)getDialog()).setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(labelRes), confirmClickListener);
        } else {
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            getArguments().putInt("CONFIRM_RID", labelRes);
        }
    }
    /**
     * Field initialisers run when the fragment is constructed, so this listener already exists
     * when any setter or onActivityCreated attaches it to the dialog.
     */
    private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onConfirmClick();
        }
    };
    /**
     * Read only when the button is pressed, so it may be replaced at any time before the click.
     */
    protected DialogInterface.OnClickListener confirmListener;
    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Mirrors onConfirmClick for the negative button: the listener, if set, receives getDialog()
     * and BUTTON_NEGATIVE, then the fragment is dismissed.
     */
    protected void onCancelClick() {
        if (cancelListener != null) {
            cancelListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
    }

    /**
     * 取消按钮.
     */
    public void setCancelButton(@StringRes int labelRes) {
        // Same split as setConfirmButton: applied straight to a live dialog, or stored under
        // CANCEL_RID for onActivityCreated to apply.
        if (getDialog() != null) {
            ((AlertDialog)getDialog()).setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(labelRes), cancelClickListener);
        } else {
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            getArguments().putInt("CANCEL_RID", labelRes);
        }
    }
    private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onCancelClick();
        }
    };
    protected DialogInterface.OnClickListener cancelListener;
    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder;
        if (OverlayPermissionChecker.getInstance().hasPermission(getActivity())) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // The type is set on the window before the fragment shows the dialog, since the window
            // manager reads it when the window is added.
            dialog.getWindow().setType(WindowTypeHelper.getWindowType());
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Receives BUTTON_NEUTRAL when the neutral button is pressed. Null is allowed, and then the
     * click only dismisses.
     */
    protected DialogInterface.OnClickListener neutralListener;
    public void setNeutralListener(DialogInterface.OnClickListener listener) {
        neutralListener = listener;
    }

    /**
     * showAll is recorded only on the deferred path; with an existing dialog it is not used.
     */
    public void setNeutralButton(@StringRes int labelRes, boolean showAll) {
        if (getDialog() != null) {
            ((AlertDialog)getDialog()).setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(labelRes), neutralClickListener);

        } else  {
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            // SHOW_BIG records that a neutral label was requested at all, separate from the label
            // id and the caller's showAll flag.
            getArguments().putInt("BIG_RID", labelRes);
            getArguments().putBoolean("SHOW_ALL", showAll);
            getArguments().putBoolean("SHOW_BIG", true);
        }
    }

    private DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onNeutralClick();
        }
    };
    /**
     * Same order as the other buttons: the listener runs first, then dismiss().
     */
    protected void onNeutralClick() {
        if (neutralListener != null) {
            neutralListener.onClick(getDialog(), DialogInterface.BUTTON_NEUTRAL);
        }
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setShowsDialog(false) runs only when getDialog() is null, before the superclass call.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        // With showsDialog false, the superclass does not attach the view to a dialog, and the
        // label block below is skipped too.
        super.onActivityCreated(savedInstanceState);

        // Deferred labels are applied only when getShowsDialog() is true and getArguments() is not null.
        if (getShowsDialog()) {
            AlertDialog dialog = (AlertDialog)getDialog();
            Bundle bundle = getArguments();
            if(bundle != null) {

                // A missing key yields -1, and only positive ids pass the test, so an id of 0 is
                // ignored as well.
                int confirmRid = bundle.getInt("CONFIRM_RID", -1);
                if (confirmRid > 0) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(confirmRid), confirmClickListener);
                }
                // Checked after the resource id, so when both are stored the text replaces the
                // resource label. For example, CONFIRM_RID plus CONFIRM_TXT "OK" ends with "OK".
                String confirmTxt = bundle.getString("CONFIRM_TXT");
                if (!TextUtils.isEmpty(confirmTxt)) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmTxt, confirmClickListener);
                }

                // getArguments() returns the same bundle checked above, so it is non-null here.
                int cancelRid = getArguments().getInt("CANCEL_RID", -1);
                if (cancelRid > 0) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(cancelRid), cancelClickListener);
                }

                int bigRid = getArguments().getInt("BIG_RID", -1);
                if (bigRid > 0) {
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(bigRid), neutralClickListener);
                }

                if (getArguments().getBoolean("SHOW_BIG", false)) {
                }
            }
        }
    }
}
