/*
 * Installs two example packages, starts the main screen, and checks that it shows exactly two tabs
 * titled Backup and Restore and that the backup tab's adapter lists both packages.
 */
package us.renmeto.appbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import us.renmeto.appbackup.fragments.BackupFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startShowsBothTabsAndListsInstalledApps() throws Exception {
        AppTestSupport.install(tmp.getRoot(), "com.example.alpha", "1.0", 1, 10);
        AppTestSupport.install(tmp.getRoot(), "com.example.beta", "2.0", 2, 20);

        MainActivity activity = AppTestSupport.startMain();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Backup", tabs.getTabAt(0).getText().toString());
        assertEquals("Restore", tabs.getTabAt(1).getText().toString());
        List<String> listed = AppTestSupport.packages(AppTestSupport.adapter(activity, BackupFragment.class));
        // contains is used rather than equality because other packages may also be listed; the
        // list's toString is the failure message, so a failure prints everything that was listed.
        assertTrue(listed.toString(), listed.contains("com.example.alpha") && listed.contains("com.example.beta"));
    }
}
