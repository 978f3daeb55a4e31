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
 * Button labels set before f() exists are kept as resource ids in m() and applied in d(); once f()
 * exists they go straight onto the dialog.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * The caller's listener runs before e(), and e() runs even when no listener is set.
     */
    protected void onConfirmClick() {
        if (confirmListener != null) {
            confirmListener.onClick(f(), DialogInterface.BUTTON_POSITIVE);
        }
        e();
    }

    /**
     * 确定按钮.
     */
    public void setConfirmButton(@StringRes int str) {
        // With no dialog yet, the id goes into m() under CONFIRM_RID, creating the bundle first
        // when there is none.
        if (f() != null) {
            ((AlertDialog)f()).setButton(DialogInterface.BUTTON_POSITIVE, r().getString(str), confirmClickListener);
        } else {
            if (m() == null) {
                g(new Bundle());
            }
            m().putInt("CONFIRM_RID", str);
        }
    }
    /**
     * Created with the fragment, so the same listener serves both the direct and the deferred
     * button paths.
     */
    private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onConfirmClick();
        }
    };
    protected DialogInterface.OnClickListener confirmListener;
    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    protected void onCancelClick() {
        if (cancelListener != null) {
            cancelListener.onClick(f(), DialogInterface.BUTTON_NEGATIVE);
        }
        e();
    }

    /**
     * 取消按钮.
     */
    public void setCancelButton(@StringRes int str) {
        if (f() != null) {
            ((AlertDialog)f()).setButton(DialogInterface.BUTTON_NEGATIVE, r().getString(str), cancelClickListener);
        } else {
            if (m() == null) {
                g(new Bundle());
            }
            m().putInt("CANCEL_RID", str);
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
        if (OverlayPermissionChecker.getInstance().check(q())) {
            builder = new AlertDialog.Builder(q());
        } else {
            builder = new AlertDialog.Builder(q());
        }

        AlertDialog dialog = builder.create();
        // The window type is set only when the dialog has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowTypeHelper.getWindowType());
        }
        return dialog;
    }

    @Override
    public void j() {
        super.j();
    }


    protected DialogInterface.OnClickListener neutralListener;
    public void setNeutralListener(DialogInterface.OnClickListener listener) {
        neutralListener = listener;
    }

    /**
     * bool is recorded only on the deferred path; with an existing dialog it is not used.
     */
    public void setNeutralButton(@StringRes int str, boolean bool) {
        if (f() != null) {
            ((AlertDialog)f()).setButton(DialogInterface.BUTTON_NEUTRAL, r().getString(str), neutralClickListener);

        } else  {
            if (m() == null) {
                g(new Bundle());
            }
            m().putInt("BIG_RID", str);
            m().putBoolean("SHOW_ALL", bool);
            m().putBoolean("SHOW_BIG", true);
        }
    }

    private DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onNeutralClick();
        }
    };
    protected void onNeutralClick() {
        if (neutralListener != null) {
            neutralListener.onClick(f(), DialogInterface.BUTTON_NEUTRAL);
        }
        e();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // c(false) is called only when f() is null, and before super.d.
        if (f() == null) {
            c(false);
        }
        super.d(savedInstanceState);

        // Deferred labels are applied only when h() is true and m() is not null.
        if (h()) {
            AlertDialog dialog = (AlertDialog)f();
            Bundle bundle = m();
            if(bundle != null) {

                // The -1 default and the > 0 test leave the button unset when no id was stored.
                int confirmRid = bundle.getInt("CONFIRM_RID", -1);
                if (confirmRid > 0) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, r().getString(confirmRid), confirmClickListener);
                }
                // Applied after CONFIRM_RID, so a non-empty CONFIRM_TXT wins over the resource
                // label.
                String confirmTxt = bundle.getString("CONFIRM_TXT");
                if (!TextUtils.isEmpty(confirmTxt)) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmTxt, confirmClickListener);
                }

                int rid = m().getInt("CANCEL_RID", -1);
                if (rid > 0) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, r().getString(rid), cancelClickListener);
                }

                int bigRid = m().getInt("BIG_RID", -1);
                if (bigRid > 0) {
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, r().getString(bigRid), neutralClickListener);
                }

                if (m().getBoolean("SHOW_BIG", false)) {
                }
            }
        }
    }
}
