// Stand-in for the unavailable contextual action bar library: a Toolbar that takes the place
// of a ViewStub in the activity's layout (over the app's toolbar) with a title, a menu and a
// close button. It has no animation and does not handle the back key.
package com.afollestad.materialcab;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

/**
 * Contextual action bar. Set it up with the builder methods, show it with {@link #start(Callback)}
 * and close it with {@link #finish()}. The Toolbar replaces the ViewStub once and keeps its id, so a
 * later bar made with the same id reuses it (with the theme it was created with).
 */
public class MaterialCab {

    /**
     * Callbacks of the bar.
     */
    public interface Callback {

        /** Called when the bar is started; return false to not show it. */
        boolean onCabCreated();

        /** Called when a menu item is clicked. */
        boolean onCabItemClicked(MenuItem item);

        /** Called when the bar is closing; the return value is ignored. */
        boolean onCabFinished();
    }

    private final AppCompatActivity activity;
    private final int viewStubId;
    private int themeRes;
    private int insetRes;
    private int closeRes;
    private int menuRes;
    private int color;
    private boolean colorSet;
    private String title;
    private Callback callback;
    private Toolbar toolbar;
    private boolean shown;

    /**
     * Creates a bar for the ViewStub (or the Toolbar that replaced it) with this id.
     */
    public MaterialCab(AppCompatActivity activity, int viewStubId) {
        this.activity = activity;
        this.viewStubId = viewStubId;
    }

    /**
     * Sets the theme the Toolbar is created with.
     */
    public MaterialCab setTheme(int themeResId) {
        themeRes = themeResId;
        return this;
    }

    /**
     * Sets the start content inset from a dimension resource.
     */
    public MaterialCab setContentInsetStartRes(int contentInsetDimenResId) {
        insetRes = contentInsetDimenResId;
        apply();
        return this;
    }

    /**
     * Sets the background colour.
     */
    public MaterialCab setBackgroundColor(int backgroundColor) {
        color = backgroundColor;
        colorSet = true;
        apply();
        return this;
    }

    /**
     * Sets the close (navigation) icon from a drawable resource.
     */
    public MaterialCab setCloseDrawableRes(int closeDrawableResId) {
        closeRes = closeDrawableResId;
        apply();
        return this;
    }

    /**
     * Sets the menu resource.
     */
    public MaterialCab setMenu(int menuRes) {
        this.menuRes = menuRes;
        if (toolbar != null && shown)
            inflateMenu();
        return this;
    }

    /**
     * Sets the title.
     */
    public MaterialCab setTitle(String title) {
        this.title = title;
        apply();
        return this;
    }

    /**
     * Starts the bar: calls callback.onCabCreated() and, unless it returns false, shows the bar.
     */
    public MaterialCab start(Callback callback) {
        this.callback = callback;
        if (!callback.onCabCreated())
            return this;
        if (toolbar == null)
            toolbar = findToolbar();
        shown = true;
        apply();
        inflateMenu();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return MaterialCab.this.callback != null && MaterialCab.this.callback.onCabItemClicked(item);
            }
        });
        toolbar.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Finishes the bar: if it is shown, calls callback.onCabFinished() and hides it.
     */
    public void finish() {
        if (!shown)
            return;
        shown = false;
        if (callback != null)
            callback.onCabFinished();
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Returns the Toolbar with the stub's id, putting a new one in place of the stub if needed.
     */
    private Toolbar findToolbar() {
        View view = activity.findViewById(viewStubId);
        if (view instanceof Toolbar)
            return (Toolbar) view;
        if (!(view instanceof ViewStub) || !(view.getParent() instanceof ViewGroup))
            throw new IllegalStateException("No ViewStub with id " + viewStubId + " in the activity's layout");
        Context context = themeRes != 0 ? new ContextThemeWrapper(activity, themeRes) : activity;
        Toolbar created = new Toolbar(context);
        created.setId(viewStubId);
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeViewInLayout(view);
        if (params != null)
            parent.addView(created, index, params);
        else
            parent.addView(created, index);
        return created;
    }

    /**
     * Copies the title, colour, inset and close icon to the Toolbar while the bar is shown.
     */
    private void apply() {
        if (toolbar == null || !shown)
            return;
        toolbar.setTitle(title);
        if (colorSet)
            toolbar.setBackgroundColor(color);
        if (insetRes != 0)
            toolbar.setContentInsetsRelative(activity.getResources().getDimensionPixelSize(insetRes), toolbar.getContentInsetEnd());
        if (closeRes != 0)
            toolbar.setNavigationIcon(closeRes);
        else
            toolbar.setNavigationIcon(null);
    }

    private void inflateMenu() {
        toolbar.getMenu().clear();
        if (menuRes != 0)
            toolbar.inflateMenu(menuRes);
    }
}
