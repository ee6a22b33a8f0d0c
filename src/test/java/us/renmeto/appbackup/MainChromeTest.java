/*
 * Covers the main screen's surroundings under Robolectric: theme settings reached from the menu,
 * the navigation drawer, the options menu, start-up prompts, ads, and the application's
 * crash-reporting start. Three shadow classes replace ad and crash-reporting library methods and
 * record their calls in static fields, which setUp partly resets. A lifecycle callback keeps main
 * pointing at the newest MainActivity and counts creations, because theme changes recreate it. The
 * helpers find preference rows, colour-picker cells, drawer rows and dialog buttons, and advance
 * the main looper by fixed times so that posted delays run before the assertions.
 */
package us.renmeto.appbackup;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.common.admobadlib.BannerAdView;
import com.google.android.gms.ads.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import io.fabric.sdk.android.*;
import us.lanlelin.App;
import us.lanlelin.TestApp;
import us.lanlelin.utils.SettingsActivity;
import us.renmeto.*;
import us.renmeto.appbackup.fragments.BackupFragment;
import us.renmeto.util.ThemeManager;

/** Theme settings, drawer, menu, start-up prompts, ads (shadows record the stand-ins' calls), app class. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainChromeTest.Ad.class, MainChromeTest.Banner.class, MainChromeTest.Crash.class},
        instrumentedPackages = {"com.google.android.gms.ads", "com.common.admobadlib", "io.fabric.sdk.android"})
public class MainChromeTest {
    // loadAd and show only count calls, and isLoaded returns the flag each test sets. The listener
    // is kept so a test can call onAdClosed itself. Static fields outlive a test, so setUp resets
    // the counters and the flag, but not the listener.
    @Implements(value = InterstitialAd.class, isInAndroidSdk = false)
    public static class Ad {
        static int requests, shows;
        static boolean loaded;
        static AdListener listener;

        @Implementation protected void loadAd(AdRequest r) { requests++; }
        @Implementation protected boolean isLoaded() { return loaded; }
        @Implementation protected void show() { shows++; }
        @Implementation protected void setAdListener(AdListener l) { listener = l; }
    }

    // Extends ShadowViewGroup so the banner still behaves as a view group; loadAd only counts
    // requests, whatever its arguments.
    @Implements(value = BannerAdView.class, isInAndroidSdk = false)
    public static class Banner extends ShadowViewGroup {
        static int requests;

        @Implementation protected void loadAd(Context c, String id1, String id2, boolean dark, int accent) { requests++; }
    }

    // Records the context and the first kit, then returns null. A call with no kits would throw on
    // kits[0].
    @Implements(value = Fabric.class, isInAndroidSdk = false)
    public static class Crash {
        static Object[] call;

        @Implementation protected static Fabric with(Context c, Kit... kits) { call = new Object[]{c, kits[0]}; return null; }
    }

    // Default preferences hold the theme and pro settings; "apprater" holds launch_count,
    // date_firstlaunch and dontshowagain, which the prompt tests set and read.
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final SharedPreferences rater = app.getSharedPreferences("apprater", 0);
    // Set by the lifecycle callback in setUp, not by start itself.
    private MainActivity main; // the newest: theme changes recreate it
    // Counts MainActivity creations, so a recreation shows up as a rise of exactly one.
    private int mains;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        Ad.requests = Ad.shows = Banner.requests = 0;
        Ad.loaded = false;
        // The callback is registered on the application, so it sees every MainActivity, including
        // ones recreated by the app.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { if (a instanceof MainActivity) { main = (MainActivity) a; mains++; } }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    @Test
    public void appStartsCrashReportingBeforeAnyActivity() {
        // Crash.call is filled while the application is created, before any activity in this test
        // exists.
        assertTrue(app instanceof App);
        assertSame(app, Crash.call[0]);
        assertEquals("Crashlytics", Crash.call[1].getClass().getSimpleName());
    }

    @Test
    public void themeColourIsStoredAndRecoloursMainScreenNowAndAfterRestart() throws Exception {
        openThemeSettings();
        tapRow("Theme colour");
        pick(ColorPickerDialog.class, 2);
        assertEquals(2, prefs.getInt("theme_color_position", -1));
        // The swatch's fillPaint is private, so it is read by reflection to confirm the row shows
        // the colour of cell 2.
        assertEquals(0xFF9C27B0, ((Paint) field(row("Theme colour").findViewById(R.id.colorView), "fillPaint")).getColor());
        assertPrimary(0xFF9C27B0);
        // After the reset a new start must read the colour back from preferences.
        TestApp.reset();
        start();
        assertPrimary(0xFF9C27B0);
    }

    @Test
    public void accentPickerIsSimpleOnlyForProAndRecoloursIndicatorDrawerLists() throws Exception {
        openThemeSettings();
        tapRow("Accent colour");
        // Without pro, the full picker opens, and cancelling it stores no accent colour.
        pick(ColorPickerDialog.class, -1);
        assertFalse(prefs.contains("accent_color"));
        prefs.edit().putBoolean("proversion", true).commit();
        tapRow("Accent colour");
        pick(ColorPickerSimpleDialog.class, 3);
        int indigo = 0xFF536DFE;
        assertEquals(3, prefs.getInt("accent_color_position", -1));
        assertEquals(indigo, prefs.getInt("accent_color", 0));
        // The tab indicator's paint, a drawer title and the list's checkedTint are private or
        // nested, so reflection checks that each took the chosen accent.
        assertEquals(indigo, ((Paint) field(field(main.findViewById(R.id.tab_layout), "slidingTabIndicator"), "selectedIndicatorPaint")).getColor());
        assertEquals(indigo, ((TextView) drawerRow(1).findViewById(R.id.item_title)).getCurrentTextColor());
        Object list = AppTestSupport.adapter(main, BackupFragment.class);
        assertEquals(indigo, ((ColorStateList) field(list, "checkedTint")).getDefaultColor());
    }

    @Test
    public void lightBaseThemeRestartsSettingsAndRecreatesMainScreenOnce() throws Exception {
        openThemeSettings();
        int before = mains;
        tapRow("Base theme");
        // Item 0 of the base-theme list is the light choice here, as the assertions on themeMode
        // and darkTheme below show.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle(500);
        assertTrue(settings.isFinishing());
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        // Exactly one new MainActivity is created; the light theme swaps drawer row 5's icon to
        // the grey variant.
        assertEquals(before + 1, mains);
        assertEquals(0, main.themeMode);
        assertFalse(ThemeManager.getInstance().darkTheme);
        assertIcon(R.drawable.ic_settings_grey_700_24dp, 5);
    }

    @Test
    public void drawerOpensOnFirstStartOnlyWithSevenItemsAndBackClosesIt() throws Exception {
        start();
        // Only the first start opens the drawer; the last line starts again and expects it closed.
        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertPrimary(0xFF3F51B5);
        String[] titles = {"App Backup", "App Installer", "App2SD", "File Manager", "Settings", "More Apps", "Send Feedback"};
        int[] icons = {R.drawable.ic_launcher_appsaver, R.drawable.ic_launcher_appinstaller, R.drawable.ic_launcher_app2sd,
                R.drawable.ic_launcher_file_manager, R.drawable.ic_settings_white_24dp, R.drawable.ic_menu_star, R.drawable.ic_menu_help_white};
        // Rows run from 1 to 7 because row 0 is the header.
        for (int i = 0; i < 7; i++) {
            assertEquals(titles[i], ((TextView) drawerRow(i + 1).findViewById(R.id.item_title)).getText().toString());
            assertIcon(icons[i], i + 1);
        }
        // Back with the drawer open only closes the drawer and does not finish the activity.
        assertFalse(back().getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        assertFalse(start().getDrawerLayout().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerItemsOfferThreeAppsOpenSettingsStoreSearchAndMail() throws Exception {
        start();
        String[] apps = {"App Installer", "us.renmeto.installer", "App2SD", "us.renmeto.app2sdappmgr", "File Manager", "com.tools.apps.filemanager"};
        // Drawer rows 2 to 4 each open a dialog titled with an app name; its positive button opens
        // that app's store page.
        for (int i = 0; i < 3; i++) {
            tapDrawer(i + 2);
            assertEquals(apps[2 * i], press(DialogAction.POSITIVE));
            assertEquals("market://details?id=" + apps[2 * i + 1], next().getDataString());
        }
        tapDrawer(5);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        tapDrawer(6);
        assertEquals("market://search?q=ExampleDev", next().getDataString());
        tapDrawer(7);
        // Row 7 starts a chooser whose wrapped intent is the mail intent.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Row 1 is the current screen, so tapping it starts nothing.
        tapDrawer(1);
        assertNull(next());
    }

    @Test
    public void menuGoProSaysUnlockedRateOpensStoreSettingsOpensSettings() throws Exception {
        start();
        shadowOf(main).clickMenuItem(R.id.gopro);
        // The default setup counts as pro here, so Go Pro only shows a toast and starts no
        // activity.
        assertEquals("You already have all Pro features unlocked", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=us.renmeto.appbackup", next().getDataString());
        shadowOf(main).clickMenuItem(R.id.setting);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void fileManagerPromoShowsAtEachStartUntilOkOrCancel() throws Exception {
        SharedPreferences promo = app.getSharedPreferences("newappdialog", 0);
        // Setting the rater's dontshowagain keeps the rate prompt out of the way of the promo.
        rater.edit().putBoolean("dontshowagain", true).commit();
        for (DialogAction button : new DialogAction[]{DialogAction.NEGATIVE, DialogAction.POSITIVE}) {
            promo.edit().clear().commit();
            start();
            // Two starts, and the latest dialog comes from the second, so the promo appears at
            // every start until a button is pressed.
            start();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("File Manager", press(button));
            assertFalse(dialog.isShowing());
            assertTrue(promo.getBoolean("dontshowagain", false));
            Intent store = next();
            // Both buttons stop the promo, but only the positive one opens the store; the negative
            // one starts nothing.
            assertEquals(button == DialogAction.POSITIVE, store != null && store.getDataString().endsWith("=com.tools.apps.filemanager"));
            start();
            // A third start shows no new dialog, so the latest dialog is still the same object.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void ratePromptAtNinthCountAndEachButtonEndsBothPrompts() throws Exception {
        // The count of 6 becomes 7 at this start, which is too early for the rate prompt, so the
        // latest dialog is the material-dialog promo.
        rater.edit().putLong("launch_count", 6).commit();
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE}) {
            // Clears the rater, so each pass starts with dontshowagain unset and the prompt
            // showing again.
            ninthStart(0);
            assertEquals("Rate App Backup", press(button));
            assertTrue(rater.getBoolean("dontshowagain", false));
            Intent started = next();
            if (button == BUTTON_POSITIVE) assertEquals("market://details?id=us.renmeto.appbackup", started.getDataString());
            if (button == BUTTON_NEUTRAL) assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            if (button == BUTTON_NEGATIVE) assertNull(started);
        }
        // With dontshowagain set by the last pass, the 9 becomes 10 at this start, yet only the
        // promo shows, so the count still rises while the prompt stays hidden.
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(10, rater.getLong("launch_count", 0));
    }

    @Test
    public void upgradePromptNeedsTenCountsAndAWeekLaterRestartsProStops() throws Exception {
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week.
        long weekAgo = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        // A first launch one minute inside the week still gets the rate prompt; a first launch a
        // full week ago gets the upgrade prompt.
        ninthStart(weekAgo + 60000);
        assertEquals("Rate App Backup", title(ShadowDialog.getLatestDialog()));
        ninthStart(weekAgo);
        assertEquals("Purchase Smart 1tap app cache cleaner Pro", press(BUTTON_NEUTRAL));
        // The neutral button resets the count to 0 and moves the first launch to now.
        assertEquals(0, rater.getLong("launch_count", -1));
        assertTrue(rater.getLong("date_firstlaunch", 0) > weekAgo);

        prefs.edit().putBoolean("proversion", true).commit();
        // A first launch at 1 ms is far older than a week, yet with pro set the rate prompt shows
        // instead, and the count of 9 shows the start was counted.
        ninthStart(1);
        assertEquals("Rate App Backup", title(ShadowDialog.getLatestDialog()));
        assertEquals(9, rater.getLong("launch_count", 0));
    }

    @Test
    public void adsRequestedAtStartNoneLoadedSoBackLeavesProRequestsNone() throws Exception {
        // Pass 0 is not pro and expects one interstitial and two banner requests; pass 1 is pro
        // and expects none.
        for (int pro = 0; pro < 2; pro++) {
            prefs.edit().putBoolean("proversion", pro == 1).commit();
            AppTestSupport.startMain();
            assertEquals(1 - pro, Ad.requests);
            assertEquals(2 - 2 * pro, Banner.requests);
            tapDrawer(5);
            assertTrue(back().isFinishing());
            assertEquals(0, Ad.shows);
            Ad.requests = Banner.requests = 0;
            // Set for the second pass: with pro, even a loaded ad must not be shown.
            Ad.loaded = true; // pro: not even a loaded ad is shown
        }
    }

    @Test
    public void loadedAdShowsOnceNotOverOpenDrawerExitAdAsksBeforeLeaving() throws Exception {
        Ad.loaded = true;
        start();
        // The first start opens the drawer, so this back press only closes it and shows no ad.
        assertFalse(back().getDrawerLayout().isDrawerOpen(GravityCompat.START));
        tapDrawer(5);
        tapDrawer(5);
        // Two drawer taps show the loaded ad only once.
        assertEquals(1, Ad.shows);
        assertTrue(back().isFinishing());

        start();
        // On the second start the drawer stays closed, so back shows the ad instead of finishing;
        // closing the ad then brings up the exit confirmation.
        assertFalse(back().isFinishing());
        assertEquals(2, Ad.shows);
        Ad.listener.onAdClosed();
        assertEquals("Confirm Exit", press(DialogAction.POSITIVE));
        assertTrue(main.isFinishing());
    }

    private MainActivity start() {
        // setup runs the activity through create, start and resume; the 100 ms idle lets posted
        // start-up work such as prompts run. The returned activity is the one the callback
        // recorded.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return main;
    }

    /** A start at the prompts' ninth and tenth counts, after a first launch at the given time (0: now). */
    private void ninthStart(long firstLaunch) {
        // clear also removes dontshowagain, so a prompt can show again; the count of 8 becomes 9
        // at this start.
        rater.edit().clear().putLong("launch_count", 8).putLong("date_firstlaunch", firstLaunch).commit();
        start();
    }

    /** Main menu, Settings, then the Theme row. */
    private void openThemeSettings() throws Exception {
        AppTestSupport.startMain();
        shadowOf(main).clickMenuItem(R.id.setting);
        // Robolectric records started activities without launching them, so the settings screen is
        // built from the recorded intent.
        settings = Robolectric.buildActivity(SettingsActivity.class, next()).setup().get();
        tapRow("Theme");
    }

    private View row(String title) {
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        // OR-ing EXACTLY into the size builds an exact measure spec; the 4000 px height lets every
        // preference row be laid out as a child.
        list.measure(480 | View.MeasureSpec.EXACTLY, 4000 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 480, 4000);
        // The loop has no end condition: a missing title ends in an exception once i passes the
        // last child.
        for (int i = 0; ; i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && title.equals(text.getText().toString())) return list.getChildAt(i);
        }
    }

    private void tapRow(String title) {
        row(title).performClick();
        idle(500);
    }

    /** Picks a cell of the open colour picker, or cancels it at cell -1. */
    private void pick(Class<?> type, int cell) {
        // The picker is found by its fragment tag, and its class is checked first, so a wrong
        // picker type fails before a cell is clicked.
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("COLOR_SELECTOR");
        assertEquals(type, picker.getClass());
        MaterialDialog dialog = (MaterialDialog) picker.getDialog();
        if (cell < 0) dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        else ((GridLayout) dialog.getCustomView().findViewById(R.id.colorGrid)).getChildAt(cell).performClick();
        idle(500);
    }

    /** Toolbar, tabs, drawer header and (tinted) navigation bar of the newest main screen. */
    private void assertPrimary(int color) {
        // The toolbar, the tabs, the drawer header and the navigation bar must all carry the same
        // colour.
        assertEquals(color, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(color, ((ColorDrawable) main.findViewById(R.id.tab_layout).getBackground()).getColor());
        assertEquals(color, ((ColorDrawable) drawerRow(0).findViewById(R.id.background).getBackground()).getColor());
        assertEquals(color, main.getWindow().getNavigationBarColor());
    }

    private void assertIcon(int icon, int drawerRow) {
        // The drawable's shadow reports the resource it was created from, which ties each drawer
        // icon to its resource id.
        assertEquals(icon, shadowOf(((ImageView) drawerRow(drawerRow).findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());
    }

    private ListView drawer() {
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** A row of the newest main screen's drawer; 0 is the header. */
    private View drawerRow(int position) {
        // A null convertView makes the adapter build a fresh row, which reflects the current theme
        // and accent.
        return drawer().getAdapter().getView(position, null, drawer());
    }

    private void tapDrawer(int position) {
        // No row view is passed; the position is used as the id as well.
        drawer().performItemClick(null, position, position);
        settle();
    }

    private MainActivity back() {
        main.onBackPressed();
        settle();
        return main;
    }

    /** Waits out the items' 350 ms delay; the drawer's slide is stepped as Robolectric draws no frames. */
    private void settle() {
        // 40 steps of 16 ms make 640 ms, past the 350 ms delay; computeScroll moves the drawer's
        // slide forward at each step.
        for (int i = 0; i < 40; i++) {
            main.getDrawerLayout().computeScroll();
            idle(16);
        }
    }

    /** Presses a button of the latest alert and returns its title. */
    private static String press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        idle(10);
        return title(dialog);
    }

    /** Presses a button of the latest material dialog and returns its title. */
    private static String press(DialogAction button) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Reads the title from the same dialog object after the click, so it works even after the
        // dialog is dismissed.
        dialog.getActionButton(button).performClick();
        return dialog.getTitleView().getText().toString();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private Intent next() {
        // Each call takes one recorded intent from the application's queue and returns null once
        // it is empty, so an unchecked earlier start would shift later asserts.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Object field(Object owner, String name) {
        // Reads private fields by name, so renaming a field in the app breaks these asserts.
        return ReflectionHelpers.getField(owner, name);
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
