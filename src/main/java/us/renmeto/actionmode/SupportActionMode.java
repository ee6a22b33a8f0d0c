/*
 * Drives the contextual bar through the support library's toolbar ActionMode. setOptionsMenu()
 * only records a menu resource. attachWithCallback() starts the mode on the activity, and the
 * inner callback inflates the recorded menu when the mode is created. It also forwards item clicks
 * and the mode's destruction to the stored MenuCallback.
 */
package us.renmeto.actionmode;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import us.renmeto.appbackup.R;
import us.renmeto.dialog.ContextualBar;
import us.renmeto.dialog.ContextualBar.MenuCallback;

/**
 * Toolbar action mode variant; attach() and setBackgroundColor() have no effect here.
 */
public final class SupportActionMode implements ContextualBar {
    /**
     * Null until attachWithCallback() runs, so finish() and setTitle() do nothing before then.
     */
    private ActionMode actionMode;
    private MenuCallback listener;
    /**
     * Zero until setOptionsMenu() runs; once set it stays for every later mode this object starts.
     */
    private int menuResId;

    @Override
    public final ContextualBar attach(AppCompatActivity activity) {
        return this;
    }

    @Override
    public final void finish() {
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public final ContextualBar setBackgroundColor(int color) {
        return this;
    }

    @Override
    public final ContextualBar attachWithCallback(AppCompatActivity activity, MenuCallback callback) {
        // The menu is inflated when the mode is created, so call setOptionsMenu() before this.
        actionMode = activity.startSupportActionMode(new SupportCallback());
        listener = callback;
        return this;
    }

    @Override
    public final ContextualBar setTitle(String title) {
        if (actionMode != null)
            actionMode.setTitle(title);
        return this;
    }

    @Override
    public final ContextualBar setOptionsMenu() {
        menuResId = R.menu.cab_menu_options;
        return this;
    }

    private final class SupportCallback implements ActionMode.Callback {
        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Zero means setOptionsMenu() was not called, so the bar has no menu items.
            if (menuResId != 0) {
                mode.getMenuInflater().inflate(menuResId, menu);
            }
            return true;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // With no listener the click is reported as unhandled.
            return listener != null && listener.onItemSelected(item);
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            if (listener != null) listener.onClosed();
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed during prepare.
            return false;
        }
    }
}
