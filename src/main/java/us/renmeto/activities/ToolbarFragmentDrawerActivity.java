/*
 * Hosts a content fragment beside a navigation drawer fragment under a themed toolbar, and keeps
 * both in step with color and theme changes. onCreate builds the layout, colors the chrome and
 * inserts the subclass-supplied fragments. It then listens to theme preference changes and to
 * color broadcasts from the settings screens. A theme color broadcast repaints the bars, action
 * bar, drawer and tabs fragment, and an accent broadcast refreshes the drawer list and tab
 * indicator. Both listeners are registered in onCreate and removed in onDestroy.
 */
package us.renmeto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import us.renmeto.appbackup.R;
import us.renmeto.image.Compat;
import us.renmeto.ui.NavigationDrawerFragment;
import us.renmeto.ui.TabsFragment;
import us.renmeto.util.ActivityUtils;
import us.renmeto.util.ThemePreferences;
import us.renmeto.util.ThemeManager;

/**
 * Toolbar Fragment Drawer, with navigation list drawer
 */
public abstract class ToolbarFragmentDrawerActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Set in onCreate from createDrawerFragment, and used later to close the drawer and refresh
     * its list.
     */
    private NavigationDrawerFragment drawerFragment;

    private ColorChangeReceiver themeReceiver;

    /**
     * Must not return null, because its arguments are set and it is placed in the drawer right
     * away.
     */
    protected abstract NavigationDrawerFragment createDrawerFragment();

    /**
     * May return null, in which case no content fragment is added.
     */
    protected abstract Fragment createContentFragment();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_drawer);

        // Sets the accent colors before any views or dialogs read them.
        refreshColors();

        setupToolbar();
        applyTopMargin(findViewById(R.id.main_content));
        applyStatusBarColor(ThemeManager.getInstance().getPrimaryColor());

        Fragment contentFragment = createContentFragment();
        if (contentFragment != null) {
            replaceFragment(R.id.fragment_container, contentFragment);
        }

        // Must come before any applyThemeColor call, because updateStatusBarColor uses the stored
        // view.
        setStatusBarView(findViewById(R.id.status_bar));

        drawerFragment = createDrawerFragment();
        drawerFragment.setArguments(null);
        replaceFragment(R.id.navigation_drawer, drawerFragment);

        // register listeners
        ThemePreferences.getInstance(this).getPreferences().registerOnSharedPreferenceChangeListener(this);

        // register color update event listener
        themeReceiver = new ColorChangeReceiver();
        // The receiver is registered only after statusBarView and drawerFragment are set, so a
        // broadcast cannot reach applyThemeColor before they exist.
        IntentFilter filter = new IntentFilter("theme_color_changed");
        filter.addAction("accent_color_changed");
        registerReceiver(themeReceiver, filter);
    }

    @Override
    public final DrawerLayout getDrawerLayout() {
        return findViewById(R.id.drawer_layout);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // unregister listeners
        unregisterReceiver(themeReceiver);
        // Mirrors the two registrations in onCreate, so this activity is not called back after it
        // is gone.
        ThemePreferences.getInstance(this).getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    private void replaceFragment(int place, Fragment fragment) {
        // The commit is asynchronous, so the fragment is attached later rather than on return.
        getSupportFragmentManager().beginTransaction().replace(place, fragment).commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        onPreferenceChanged(key);
    }

    /**
     * Repaints every themed part with the new color, then asks other screens to refresh through a
     * "refresh_app_ui" broadcast.
     */
    public final void applyThemeColor(final int color) {
        applyStatusBarColor(color);
        updateStatusBarColor();
        setActionBarColor(color);
        if (drawerFragment != null)
            drawerFragment.setupNavigation();

        setTaskDescriptionColor(color);
        sendBroadcast(new Intent("refresh_app_ui"));
    }

    /**
     * Re-binds the drawer list so its selected row picks up the new accent color from
     * ThemeManager.
     */
    public final void refreshAccentColor() {
        if (drawerFragment != null) {
            if (drawerFragment.adapter != null) {
                drawerFragment.adapter.notifyDataSetChanged();
            }
        }

        sendBroadcast(new Intent("refresh_app_ui"));
    }

    /**
     * Bar and base theme changes need the activity rebuilt. Where Compat says recreate is
     * unavailable, the activity finishes and restarts with the same intent. The base theme case
     * reloads themeMode first, and keys not listed are ignored.
     */
    protected void onPreferenceChanged(final String key) {
        switch (key) {
            case "tinted_status_bar":
            case "solid_action_bar": {
                if (Compat.canRecreate()) {
                    recreate();
                } else {
                    Intent intent = getIntent();
                    finish();
                    ActivityUtils.startActivity(this, intent);
                }
                break;
            }
            case "base_theme": {
                loadThemeMode();
                if (Compat.canRecreate()) {
                    recreate();
                } else {
                    Intent intent = getIntent();
                    finish();
                    ActivityUtils.startActivity(this, intent);
                }
                break;
            }
            // Only the navigation bar color is reapplied, using the stored theme color.
            case "tinted_navigation_bar":
                applyNavigationBarColor(ThemePreferences.getInstance(this).getThemeColor());
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A back press closes an open drawer instead of leaving the activity.
        final boolean isDrawerOpen = drawerFragment != null && drawerFragment.isDrawerOpen();
        if (isDrawerOpen) {
            if (drawerFragment != null) {
                drawerFragment.closeDrawer();
            }
        } else {
            super.onBackPressed();
        }
    }

    private final class ColorChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            if ("theme_color_changed".equals(action)) {
                // Red is used only when the broadcast carries no "color" extra.
                int color = intent.getIntExtra("color", Color.RED);
                applyThemeColor(color);
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // Only a TabsFragment in the content container is told about the change; other
                // fragments are left as they are.
                if ((fragment != null) && (fragment instanceof TabsFragment)) {
                    ((TabsFragment) fragment).applyThemeColors();
                }
            } else if ("accent_color_changed".equals(action)) {
                int color = intent.getIntExtra("color", Color.RED);
                refreshAccentColor();
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if ((fragment != null) && (fragment instanceof TabsFragment)) {
                    ((TabsFragment) fragment).setIndicatorColor(color);
                }
            }
        }
    }
}
