/*
 * Shows a promotional dialog until the user answers OK or CANCEL, and records that answer under
 * "dontshowagain" in the "newappdialog" preferences. OK also opens a store page through
 * AppActions, and every button press is then passed on to the caller's callback.
 */
package us.renmeto;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.renmeto.appbackup.R;
import us.renmeto.util.AppActions;
import us.renmeto.util.DialogHelper;

public final class FileManagerPromo {

    /**
     * When the flag is already set, nothing is shown and callback is never called, so callers must
     * not wait on it.
     */
    public static void showPromo(final AppCompatActivity activity, String message, final DialogHelper.DialogCallback callback) {
        final SharedPreferences prefs = activity.getSharedPreferences("newappdialog", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false)) {
            final SharedPreferences.Editor editor = prefs.edit();
            // autoDismiss(false) keeps the dialog up after a press unless one of the cases below
            // dismisses it.
            new MaterialDialog.Builder(activity)
                    .title(R.string.filemanager)
                    .content(message)
                    .icon(ContextCompat.getDrawable(activity, R.drawable.ic_launcher_file_manager))
                    .cancelable(false)
                    .positiveText("OK")
                    .negativeText("CANCEL")
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(final MaterialDialog dialog, final DialogAction which) {
                            switch (which) {
                                case POSITIVE:
                                    editor.putBoolean("dontshowagain", true);
                                    editor.apply();
                                    AppActions.openInPlayStore(activity, "com.tools.apps.filemanager");
                                    dialog.dismiss();
                                    break;
                                // NEUTRAL only dismisses and leaves the flag unset, so the promo
                                // can appear again.
                                case NEUTRAL:
                                    dialog.dismiss();
                                    break;
                                case NEGATIVE:
                                    editor.putBoolean("dontshowagain", true);
                                    editor.apply();
                                    dialog.dismiss();
                                    break;
                            }
                            // Runs after the switch for every action, once the dialog has been
                            // dismissed.
                            callback.onButtonClicked(which);
                        }
                    }).autoDismiss(false).show();
        }
    }
}
