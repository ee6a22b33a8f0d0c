package us.renmeto.dialog;

import android.view.View;

import us.renmeto.model.AppInfo;

/**
 * Receives taps on a row's option button.
 */
public interface AppClickListener {
    void onOptionClick(View view, AppInfo appInfo);
}
