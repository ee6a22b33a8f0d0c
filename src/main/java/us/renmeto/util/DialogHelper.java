/*
 * Builds MaterialDialogs dialogs: a blocking progress dialog that the caller shows and advances,
 * and a list of other apps where each item opens a store page. DialogCallback gives callers a
 * single method that receives the pressed button.
 */
package us.renmeto.util;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.renmeto.appbackup.R;

public final class DialogHelper {
    /**
     * Matched to the items list by index: the item at position i opens MORE_APPS[i], so both lists
     * must keep the same order and length.
     */
    private static final String[] MORE_APPS = {"us.renmeto.installer", "us.renmeto.app2sdappmgr", "com.tools.apps.filemanager"};

    /**
     * A dialog the user cannot cancel, with a horizontal progress bar from 0 to 100.
     */
    public static MaterialDialog createWaitDialog(Context context, int titleRes) {
        // Built but not shown. The caller shows it and sets progress on a 0 to 100 scale, and
        // since it cannot be cancelled the caller must also dismiss it.
        return new MaterialDialog.Builder(context)
                .title(titleRes)
                .progress(false, 100)
                .cancelable(false)
                .build();
    }

    /**
     * Lists the developer's other apps; a tap opens the app's store page.
     */
    public static void showMoreAppsDialog(final Context context) {
        new MaterialDialog.Builder(context)
                .title("More apps")
                .items(context.getString(R.string.app_installer), context.getString(R.string.app2sd), context.getString(R.string.filemanager))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        AppActions.openInPlayStore(context, MORE_APPS[position]);
                    }
                })
                .show();
    }

    public interface DialogCallback {
        void onButtonClicked(DialogAction which);
    }
}
