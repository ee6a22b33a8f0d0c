package us.renmeto.appbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.admobadlib.BannerAdView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import us.lanlelin.App;
import us.lanlelin.utils.SettingsActivity;

/** The main screen's drawer, menu, start-up prompts and ads, and the app class. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainChromeTest.Interstitial.class, MainChromeTest.Banner.class, MainChromeTest.Crash.class},
        instrumentedPackages = {"com.google.android.gms.ads", "com.common.admobadlib", "io.fabric.sdk.android"})
public class MainChromeTest {
    /** Records the ad stand-in's calls; loaded makes it report a loaded ad. */
    @Implements(value = InterstitialAd.class, isInAndroidSdk = false)
    public static class Interstitial {
        static int requests, shows;
        static boolean loaded;
        static AdListener listener;

        @Implementation protected void loadAd(AdRequest request) { requests++; }
        @Implementation protected boolean isLoaded() { return loaded; }
        @Implementation protected void show() { shows++; }
        @Implementation protected void setAdListener(AdListener l) { listener = l; }

    }

    @Implements(value = BannerAdView.class, isInAndroidSdk = false)
    public static class Banner extends ShadowViewGroup {
        static int requests;

        @Implementation protected void loadAd(Context c, String id1, String id2, boolean dark, int accent) { requests++; }

    }

    @Implements(value = Fabric.class, isInAndroidSdk = false)
    public static class Crash {
        static Context context;
        static Kit[] kits;

        @Implementation protected static Fabric with(Context c, Kit... k) { context = c; kits = k; return null; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences rater = app.getSharedPreferences("apprater", 0);

    @Before
    @After
    public void reset() throws Exception {
        AppTestSupport.resetSingletons();
        Interstitial.requests = Interstitial.shows = Banner.requests = 0;
        Interstitial.loaded = false;
    }

    @Test
    public void appStartsCrashReportingBeforeAnyActivity() {
        assertTrue(app instanceof App);
        assertSame(app, Crash.context);
        assertTrue(Crash.kits[0] instanceof Crashlytics);
    }

    @Test
    public void drawerOpensOnFirstStartOnlyTintedWithSevenItemsAndBackClosesItFirst() throws Exception {
        MainActivity a = AppTestSupport.startMain();
        assertTrue(a.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        ListView list = drawerList(a);
        assertEquals(0xFF3F51B5, ((ColorDrawable) list.findViewById(R.id.background).getBackground()).getColor());
        String[] titles = {"App Backup", "App Installer", "App2SD", "File Manager", "Settings", "More Apps", "Send Feedback"};
        int[] icons = {R.drawable.ic_launcher_appsaver, R.drawable.ic_launcher_appinstaller, R.drawable.ic_launcher_app2sd,
                R.drawable.ic_launcher_file_manager, R.drawable.ic_settings_white_24dp, R.drawable.ic_menu_star, R.drawable.ic_menu_help_white};
        assertEquals(8, list.getCount());
        for (int i = 0; i < 7; i++) {
            View row = list.getAdapter().getView(i + 1, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());
        }
        back(a);
        assertFalse(a.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());
        assertFalse(start().getDrawerLayout().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerItemsOfferTheThreeAppsOpenSettingsSearchTheStoreAndMail() throws Exception {
        MainActivity a = AppTestSupport.startMain();
        String[][] apps = {{"App Installer", "us.renmeto.installer"}, {"App2SD", "us.renmeto.app2sdappmgr"},
                {"File Manager", "com.tools.apps.filemanager"}};
        for (int i = 0; i < 3; i++) {
            tapDrawer(a, i + 2);
            MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(apps[i][0], offer.getTitleView().getText().toString());
            offer.getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals("market://details?id=" + apps[i][1], next().getDataString());
        }
        tapDrawer(a, 5);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        tapDrawer(a, 6);
        assertEquals("market://search?q=ExampleDev", next().getDataString());
        tapDrawer(a, 7);
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        tapDrawer(a, 1);
        assertNull(next());
    }

    @Test
    public void menuGoProSaysUnlockedRateOpensTheStorePageSettingsOpensSettings() throws Exception {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.gopro);
        assertEquals("You already have all Pro features unlocked", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        shadowOf(a).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=us.renmeto.appbackup", next().getDataString());
        shadowOf(a).clickMenuItem(R.id.setting);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void fileManagerPromoShowsAtEachStartUntilOkOrCancel() throws Exception {
        SharedPreferences promo = app.getSharedPreferences("newappdialog", 0);
        start();
        start();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("File Manager", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertNull(next());
        assertTrue(promo.getBoolean("dontshowagain", false));
        start();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        promo.edit().clear().commit();
        start();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.tools.apps.filemanager", next().getDataString());
        assertTrue(promo.getBoolean("dontshowagain", false));
    }

    @Test
    public void ratePromptFromTheNinthCountAndEachOfItsButtonsEndsBothPrompts() throws Exception {
        rater.edit().putLong("launch_count", 6).commit();
        start();
        assertEquals(8, rater.getLong("launch_count", 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            rater.edit().putLong("launch_count", 8).putBoolean("dontshowagain", false).commit();
            start();
            assertEquals("Rate App Backup", title(ShadowDialog.getLatestDialog()));
            press(ShadowDialog.getLatestDialog(), button);
            assertTrue(rater.getBoolean("dontshowagain", false));
            Intent started = next();
            if (button == DialogInterface.BUTTON_POSITIVE)
                assertEquals("market://details?id=us.renmeto.appbackup", started.getDataString());
            else if (button == DialogInterface.BUTTON_NEUTRAL)
                assertEquals(Intent.ACTION_SEND, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            else
                assertNull(started);
        }
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(10, rater.getLong("launch_count", 0));
    }

    @Test
    public void upgradePromptNeedsTenCountsAndSevenDaysLaterRestartsBothAndProStopsIt() throws Exception {
        long week = 7 * 24 * 3600 * 1000L;
        rater.edit().putLong("launch_count", 8).putLong("date_firstlaunch", System.currentTimeMillis() - week + 60000).commit();
        start();
        assertEquals("Rate App Backup", title(ShadowDialog.getLatestDialog()));
        assertEquals(10, rater.getLong("launch_count", 0));

        rater.edit().putLong("launch_count", 8).putLong("date_firstlaunch", System.currentTimeMillis() - week).commit();
        start();
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Purchase Smart 1tap app cache cleaner Pro", title(upgrade));
        press(upgrade, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, rater.getLong("launch_count", -1));
        assertTrue(rater.getLong("date_firstlaunch", 0) > System.currentTimeMillis() - 60000);
        assertFalse(rater.getBoolean("dontshowagain", false));

        rater.edit().putLong("launch_count", 8).putLong("date_firstlaunch", 1).commit();
        start();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=us.renmeto.appbackuppro", next().getDataString());
        assertTrue(rater.getBoolean("dontshowagain", false));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("proversion", true).commit();
        rater.edit().clear().putLong("launch_count", 8).putLong("date_firstlaunch", 1).commit();
        start();
        assertEquals("Rate App Backup", title(ShadowDialog.getLatestDialog()));
        assertEquals(9, rater.getLong("launch_count", 0));
    }

    @Test
    public void adsAreRequestedAtStartButTheStandInsLoadNoneSoBackLeaves() throws Exception {
        MainActivity a = AppTestSupport.startMain();
        assertEquals(1, Interstitial.requests);
        assertEquals(2, Banner.requests);
        tapDrawer(a, 5);
        back(a);
        assertEquals(0, Interstitial.shows);
        assertTrue(a.isFinishing());
    }

    @Test
    public void proFlagStopsEveryAdEvenALoadedOne() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("proversion", true).commit();
        Interstitial.loaded = true;
        MainActivity a = AppTestSupport.startMain();
        tapDrawer(a, 5);
        back(a);
        assertEquals(0, Interstitial.requests + Banner.requests + Interstitial.shows);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLoadedAdShowsOnceNotOverAnOpenDrawerAndTheExitAdAsksBeforeLeaving() throws Exception {
        Interstitial.loaded = true;
        MainActivity a = AppTestSupport.startMain();
        back(a);
        assertFalse(a.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertEquals(0, Interstitial.shows);
        tapDrawer(a, 5);
        tapDrawer(a, 5);
        assertEquals(1, Interstitial.shows);
        back(a);
        assertTrue(a.isFinishing());

        MainActivity b = start();
        back(b);
        assertEquals(2, Interstitial.shows);
        assertFalse(b.isFinishing());
        Interstitial.listener.onAdClosed();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Exit", confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(b.isFinishing());
    }

    private MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return a;
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle(10);
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ListView drawerList(MainActivity a) {
        return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** Taps a drawer row (0 is the header) and waits out the activity's 350 ms delay. */
    private static void tapDrawer(MainActivity a, int position) {
        drawerList(a).performItemClick(null, position, position);
        settle(a.getDrawerLayout());
    }

    private static void back(MainActivity a) {
        a.onBackPressed();
        settle(a.getDrawerLayout());
    }

    /** Lets the drawer's slide finish: Robolectric draws no frames, so the settling is stepped here. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            idle(16);
        }
    }
}
