package fenvaro.media.music.coomusicplayer.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one "please wait" spinner of the app. show() replaces any spinner still open; dismiss()
 * closes it and may be called any number of times.
 */
public class ProDialog {
    private static ProgressDialog dialog;

    public static synchronized void show(Context context) {
        dismiss();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        ProgressDialog d = new ProgressDialog(context);
        d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        d.setIndeterminate(true);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        try {
            d.show();
            dialog = d;
        } catch (RuntimeException e) {
            // The window is already gone (for example the activity was closed meanwhile).
            dialog = null;
        }
    }

    /** Whether back closes the open spinner. */
    public static synchronized void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public static synchronized void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException e) {
                // The activity that owned it has already been destroyed.
            }
            dialog = null;
        }
    }
}
