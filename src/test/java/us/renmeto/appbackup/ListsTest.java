/*
 * Drives the backup tab's list through its toolbar menu and contextual bar under Robolectric, with
 * three example packages installed before each test. A test first calls startOnBackupTab, which
 * sets the shared activity field that menu, backupList, row and bar all read. Menu actions go
 * through choose, which idles the main looper so the list has reloaded before any assertion.
 * examples reduces the adapter's package list to a comma-joined string of short names, so each
 * expected order is one string comparison. The tests cover sort order and its stored preference,
 * grid and list layouts, search filtering, and the bar's select, share and delete actions.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import us.lanlelin.list.AppListAdapter;
import us.renmeto.appbackup.fragments.BackupFragment;

/** Sort, layout, search and the contextual bar on the lists, driven through the menus. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so installs from one test
     * never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null until startOnBackupTab runs, so every helper below needs a start first; a second start
     * replaces it with the new activity.
     */
    private MainActivity activity;

    /**
     * Runs before each test. The expected install-time order bravo, charlie, alpha is the
     * descending order of the last arguments 300, 200 and 100, and it differs from the
     * alphabetical order, so a sort that did nothing would be caught.
     */
    @Before
    public void installApps() throws Exception {
        AppTestSupport.install(tmp.getRoot(), "com.example.bravo", "1", 2, 300);
        AppTestSupport.install(tmp.getRoot(), "com.example.alpha", "1", 3, 100);
        AppTestSupport.install(tmp.getRoot(), "com.example.charlie", "1", 1, 200);
    }

    /**
     * Each call builds a new MainActivity, so a second call acts as a restart that must restore
     * state from preferences. Page 0 is selected and the options menu is invalidated, so the
     * toolbar holds that page's items before menu() reads it.
     */
    private MainActivity startOnBackupTab() throws Exception {
        activity = AppTestSupport.startMain();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        activity.supportInvalidateOptionsMenu();
        AppTestSupport.idle();
        return activity;
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * performIdentifierAction with flags 0 runs the item's action the way a tap would. The idle
     * afterwards lets posted reloads finish, because the assertions read the adapter straight
     * away.
     */
    private void choose(Menu menu, int id) {
        menu.performIdentifierAction(id, 0);
        AppTestSupport.idle();
    }

    private AppListAdapter backupList() {
        return AppTestSupport.adapter(activity, BackupFragment.class);
    }

    /**
     * The number 12 is the length of "com.example.", and packages without that prefix are skipped.
     * The separator is added only once a name is already present. For example, [com.example.bravo,
     * android, com.example.charlie] becomes "bravo,charlie".
     */
    private String examples() {
        StringBuilder names = new StringBuilder();
        for (String name : AppTestSupport.packages(backupList()))
            if (name.startsWith("com.example.")) names.append(names.length() == 0 ? "" : ",").append(name.substring(12));
        return names.toString();
    }

    @Test
    public void sortItemReordersChecksAndIsRememberedPerTab() throws Exception {
        startOnBackupTab();
        choose(menu(), R.id.sortbyinstalltimed);
        assertEquals("bravo,charlie,alpha", examples());
        assertTrue(menu().findItem(R.id.sortbyinstalltimed).isChecked());
        // The chosen sort is stored as 4 under "sortby1", while "sortby2" keeps its default of 0,
        // so the sort is kept per tab and not shared.
        assertEquals(4, activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby1", 0));
        assertEquals(0, activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby2", 0));

        // A fresh start must bring back both the order and the checked menu item from the stored
        // preference.
        startOnBackupTab();
        assertEquals("bravo,charlie,alpha", examples());
        assertTrue(menu().findItem(R.id.sortbyinstalltimed).isChecked());
    }

    @Test
    public void viewAsGridAndListRebuildTheLists() throws Exception {
        startOnBackupTab();
        // The view is fetched once, so the asserts check that the layout manager is swapped on the
        // same RecyclerView.
        RecyclerView list = (RecyclerView) AppTestSupport.tab(activity, BackupFragment.class).getView().findViewById(R.id.recycler_view);
        choose(menu(), R.id.menu_view_as_grid);
        // Four columns under the default configuration; the large-land test below expects 16 for
        // the same menu item.
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        choose(menu(), R.id.menu_view_as_simple);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void gridOnALargeScreenInLandscapeHasSixteenColumns() throws Exception {
        startOnBackupTab();
        choose(menu(), R.id.menu_view_as_grid);
        RecyclerView list = (RecyclerView) AppTestSupport.tab(activity, BackupFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(16, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    /**
     * The filter may settle after setQuery returns, so the comparison is handed to
     * AppTestSupport.waitUntil rather than checked once.
     */
    private void waitForExamples(final String names) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return examples().equals(names);
            }
        });
    }

    @Test
    public void searchFiltersByPackageAndSubmitClearsIt() throws Exception {
        startOnBackupTab();
        MenuItem item = menu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // The uppercase query still matches com.example.alpha, so filtering ignores case.
        search.setQuery("ALPHA", false);
        waitForExamples("alpha");
        assertEquals(1, backupList().getItemCount());
        // Submitting "x" clears the filter and collapses the search view, even though "x" alone
        // would match nothing.
        search.setQuery("x", true);
        waitForExamples("alpha,bravo,charlie");
        assertFalse(item.isActionViewExpanded());

        // A reload with a new app: later searches filter the reloaded list, not the first one.
        AppTestSupport.install(tmp.getRoot(), "com.example.delta", "1", 4, 400);
        // Drives the refresh directly; the later searches must then see delta, so the filter works
        // on the reloaded data.
        AppTestSupport.tab(activity, BackupFragment.class).onRefresh();
        waitForExamples("alpha,bravo,charlie,delta");
        item.expandActionView();
        search.setQuery("delta", false);
        waitForExamples("delta");
        search.setQuery("x", true);
        waitForExamples("alpha,bravo,charlie,delta");
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out; the tests only
     * use the first three positions.
     */
    private View row(int position) {
        RecyclerView list = (RecyclerView) AppTestSupport.tab(activity, BackupFragment.class).getView().findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Only usable once the contextual bar has been opened: before that, the view with this id is
     * not a Toolbar, as the tap test checks, and the cast would throw.
     */
    private Toolbar bar() {
        return (Toolbar) activity.findViewById(R.id.cabStub);
    }

    @Test
    public void contextualBarSharesTheMarkedApksAndClosing() throws Exception {
        startOnBackupTab();
        choose(menu(), R.id.select_apps);
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals("0 selected", bar().getTitle().toString());
        // Sharing with nothing selected shows a toast and leaves the bar open.
        choose(bar().getMenu(), R.id.share);
        assertEquals("No app selected", ShadowToast.getTextOfLatestToast());

        row(0).performClick();
        AppTestSupport.idle();
        assertEquals("1 selected", bar().getTitle().toString());
        choose(bar().getMenu(), R.id.share);
        // Sharing with one row marked sends that item's file as the single stream; afterwards the
        // bar hides and the selection is cleared.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Arrays.asList(android.net.Uri.fromFile(new java.io.File(backupList().getItem(0).getPath()))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(View.GONE, bar().getVisibility());
        assertEquals(0, backupList().getSelectedCount());
    }

    @Test
    public void contextualBarSelectsAndUninstalls() throws Exception {
        startOnBackupTab();
        // Item 1 is marked as backed up, then a long press on item 2 opens the bar with one item
        // selected.
        backupList().getItem(1).setBackup(true);
        assertTrue(AppTestSupport.tab(activity, BackupFragment.class).onItemLongClick(2));
        AppTestSupport.idle();
        assertEquals("1 selected", bar().getTitle().toString());

        choose(bar().getMenu(), R.id.select_un_backup);
        int all = backupList().getItemCount();
        // select_un_backup selects every item except the backed-up one, so the count is the total
        // minus one and item 1 stays unselected.
        assertEquals((all - 1) + " selected", bar().getTitle().toString());
        assertFalse(backupList().getItem(1).isSelected());
        choose(bar().getMenu(), R.id.select_all);
        assertEquals(all + " selected", bar().getTitle().toString());
        choose(bar().getMenu(), R.id.unselect_all);
        // Unselecting everything also closes the bar.
        assertEquals(View.GONE, bar().getVisibility());
        assertEquals(0, backupList().getSelectedCount());

        AppTestSupport.tab(activity, BackupFragment.class).onItemLongClick(0);
        choose(bar().getMenu(), R.id.delete);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + backupList().getItem(0).getPackageName(), delete.getDataString());
        // Only one delete intent is started, because exactly one app was selected.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, bar().getVisibility());

        // Reopening through the menu after the bar has closed must still allow selecting every
        // item.
        choose(menu(), R.id.select_apps);
        choose(bar().getMenu(), R.id.select_all);
        assertEquals(all + " selected", bar().getTitle().toString());
    }

    @Test
    public void tapOpensTheBarOnlyWithActionmodeClickOn() throws Exception {
        startOnBackupTab();
        row(0).performClick();
        AppTestSupport.idle();
        assertFalse(activity.findViewById(R.id.cabStub) instanceof Toolbar);
        // This second click on the same row, made before the setting is turned on, leaves that row
        // back in its first state.
        row(0).performClick();

        // Turning on actionmode_click in settings makes a plain tap open the bar.
        SettingsTest.tap(SettingsTest.open(), "actionmode_click");
        AppTestSupport.idle();
        row(1).performClick();
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals("1 selected", bar().getTitle().toString());
        // Tapping the only selected row again brings the count to zero, which hides the bar.
        row(1).performClick();
        AppTestSupport.idle();
        assertEquals(View.GONE, bar().getVisibility());
    }
}
