/*
 * Sorts one fixed list of three apps with each comparator in AppComparators and checks the joined
 * package names, pinning down each comparator's key and direction. order() rebuilds the list on
 * every call, so no sort sees another's result.
 */
package us.renmeto.comparators;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.model.AppInfo;

/** What each sort order really orders by: names, install time, size and the backup flag. */
public class AppComparatorsTest {
    private static AppInfo app(String pkg, long time, long size, boolean backup) {
        AppInfo app = new AppInfo();
        app.setPackageName(pkg);
        app.setLastModified(time);
        app.setSize(size);
        app.setBackup(backup);
        return app;
    }

    @SuppressWarnings("unchecked")
    private static String order(Comparator comparator) {
        // Each key orders differently: names b, C, a; times 3, 1, 2; sizes 10, 30, 20; only b is a
        // backup.
        List<AppInfo> apps = new ArrayList<>(Arrays.asList(app("b", 3, 10, true), app("C", 1, 30, false), app("a", 2, 20, false)));
        Collections.sort(apps, comparator);
        StringBuilder names = new StringBuilder();
        for (AppInfo app : apps) names.append(app.getPackageName());
        return names.toString();
    }

    @Test
    public void eachOrderSortsByWhatItCompares() {
        // abC shows case is ignored; a case-sensitive order would put C first.
        assertEquals("abC", order(new AppComparators.ByNameIgnoreCase()));
        assertEquals("Cba", order(new AppComparators.ByNameDescending()));
        assertEquals("Cab", order(new AppComparators.ByInstallTimeAscending()));
        assertEquals("baC", order(new AppComparators.ByInstallTimeDescending()));
        assertEquals("baC", order(new AppComparators.BySizeAscending()));
        assertEquals("Cab", order(new AppComparators.BySizeDescending()));
        // Non-backup a and C come first by name, then backup b; the descending variant flips both.
        assertEquals("aCb", order(new AppComparators.ByFlagThenName()));
        assertEquals("bCa", order(new AppComparators.ByFlagThenNameDescending()));
    }

    @Test(expected = ClassCastException.class)
    public void strictTimeOrderRejectsAMissingApp() {
        new AppComparators.ByInstallTimeDescending().compare(null, app("a", 1, 1, false));
    }
}
