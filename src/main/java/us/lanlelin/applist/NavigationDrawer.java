/*
 * Fills the navigation drawer: a header whose background follows the primary colour, titles from a
 * string array, icons matched to the theme, and a header resource number read from the show_appmgr
 * preference. Any selected index above 1 is passed on as 1.
 */
package us.lanlelin.applist;

import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import us.renmeto.appbackup.R;
import us.renmeto.ui.NavigationDrawerFragment;
import us.renmeto.util.ThemeManager;

public final class NavigationDrawer extends NavigationDrawerFragment {
	private View headerBackground;

	@Override
	protected final void configureListView(ListView listView) {
		View view = LayoutInflater.from(activity).inflate(R.layout.navigation_view_header, listView, false);
		// headerBackground must be set before setupNavigation, which uses it.
		headerBackground = view.findViewById(R.id.background);
		setupNavigation();
		listView.addHeaderView(view);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void setupNavigation() {
		headerBackground.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
	}

	@Override
	protected final int getHeaderResource() {
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_appmgr", false)) {
			// Returns 2 when show_appmgr is on, and 1 when it is off or unset.
			return 2;
		}
		return 1;
	}

	@Override
	protected final int[] getIconResources() {
		// Both arrays hold seven icons in the same order; the theme changes only the settings,
		// rating and help icons.
		return ThemeManager.getInstance().darkTheme ? new int[]{R.drawable.ic_launcher_appsaver, R.drawable.ic_launcher_appinstaller, R.drawable.ic_launcher_app2sd, R.drawable.ic_launcher_file_manager, R.drawable.ic_settings_white_24dp, R.drawable.ic_menu_star, R.drawable.ic_menu_help_white}
				: new int[]{R.drawable.ic_launcher_appsaver, R.drawable.ic_launcher_appinstaller, R.drawable.ic_launcher_app2sd, R.drawable.ic_launcher_file_manager, R.drawable.ic_settings_grey_700_24dp, R.drawable.ic_menu_rate, R.drawable.ic_menu_help};
	}

	@Override
	protected final String[] getTitles() {
		return activity.getResources().getStringArray(R.array.drawer_array);
	}

	@Override
	public final void selectItem(int index) {
		// For example, 0 stays 0, 1 stays 1, and 3 becomes 1.
		super.selectItem(index > 1 ? 1 : index);
	}
}
