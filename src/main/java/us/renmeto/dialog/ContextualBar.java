package us.renmeto.dialog;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * A contextual bar over the selected apps. The setters chain.
 */
public interface ContextualBar {
    ContextualBar attach(AppCompatActivity activity);

    ContextualBar setOptionsMenu();

    ContextualBar setBackgroundColor(int color);

    ContextualBar setTitle(String title);

    ContextualBar attachWithCallback(AppCompatActivity activity, MenuCallback callback);

    void finish();

    /**
     * Menu item taps, and the bar closing.
     */
    interface MenuCallback {
        boolean onItemSelected(MenuItem item);

        boolean onClosed();
    }
}
