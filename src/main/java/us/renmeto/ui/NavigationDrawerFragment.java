/*
 * Base fragment for a navigation drawer: a ListView backed by a ColorPickerAdapter that subclasses
 * fill through getTitles, getIconResources and getHeaderResource. The host activity must implement
 * NavigationDrawerCallbacks, which supplies the DrawerLayout and receives item clicks.
 * setUpListView runs from onCreateView when an activity is present, else from onActivityCreated,
 * and ends in setUpDrawer, which onViewCreated also calls. The selected position survives
 * recreation through the saved state, and a shared preference records whether the drawer has been
 * opened.
 */
package us.renmeto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import us.renmeto.appbackup.R;
import us.renmeto.adapters.ColorPickerAdapter;
import us.renmeto.util.ThemeManager;

public abstract class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener
{
	public interface NavigationDrawerCallbacks
	{
		void onNavigationItemSelected(int position);

		DrawerLayout getDrawerLayout();
	}

	public ColorPickerAdapter adapter;

	protected Activity activity;
	private NavigationDrawerCallbacks callbacks;
	private DrawerLayout drawer;
	private int selectedPosition = 0;
	private ListView listView;
	/**
	 * Read from the default shared preferences under navigation_drawer_learned; while it is false,
	 * setUpDrawer opens the drawer by itself.
	 */
	private boolean drawerLearned = false;
	/**
	 * Set when the fragment comes back from saved state, which stops setUpDrawer from opening the
	 * drawer automatically.
	 */
	private boolean restoredFromState = false;

	@Override public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		drawerLearned = prefs.getBoolean("navigation_drawer_learned", false);

		if (savedInstanceState != null)
		{
			// getInt returns 0 when the key is absent, which matches the field's default.
			selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			restoredFromState = true;
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// activity is set only inside setUpListView, so this runs it when onCreateView found no
		// activity.
		if (activity == null) { setUpListView(); }

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state)
	{

		if (ThemeManager.getInstance().darkTheme)
		{listView = (ListView)inflater.inflate(R.layout.navigation_drawer_dark, container, false);}
		else
		{
			listView = (ListView)inflater.inflate(R.layout.navigation_drawer_light, container, false);
		}

		if (getActivity() != null) { setUpListView(); }

		// On a click the position is stored first, so onSaveInstanceState keeps it, then the row
		// is checked, the drawer closed, the host notified and the adapter's selection moved.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public final void onItemClick(final android.widget.AdapterView<?> parent,
													final android.view.View view, final int position, final long id)
			{
				selectedPosition = position;

				if (listView != null) { listView.setItemChecked(position, true); }

				if (drawer != null) { drawer.closeDrawers(); }

				if (callbacks != null) callbacks.onNavigationItemSelected(position);

				selectItem(position);
			}
		});

		return listView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		// setUpDrawer reads callbacks and adapter, so it depends on onAttach and setUpListView
		// having run first.
		setUpDrawer();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Configures the list view; called before the adapter is set on it.
	 */
	protected abstract void configureListView(ListView listView);

	protected abstract int getHeaderResource();

	protected abstract int[] getIconResources();

	protected abstract String[] getTitles();

	/**
	 * The adapter starts empty and receives its titles and icons in setUpDrawer at the end; the
	 * selectedPosition restored in onCreate is re-checked on the list here.
	 */
	private void setUpListView()
	{
		activity = getActivity();

		adapter = new ColorPickerAdapter(activity, new String[]
				{}, new int[]
				{});

		configureListView(listView);
		listView.setAdapter(adapter);
		listView.setItemChecked(selectedPosition, true);

		setUpDrawer();
	}

	public final boolean isDrawerOpen()
	{
		return drawer != null && drawer.isDrawerOpen(GravityCompat.START);
	}

	public abstract void setupNavigation();

	private void setUpDrawer()
	{
		drawer = callbacks.getDrawerLayout();
		adapter.setData(getTitles(), getIconResources());
		adapter.setSelectedPosition(getHeaderResource());
		adapter.notifyDataSetChanged();

		drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		ActionBar actionBar = null;

		// activity is set in setUpListView; without it no action bar is touched.
		if (activity == null) actionBar = null;
		else actionBar = ((AppCompatActivity)activity).getSupportActionBar();

		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
		}

		// Open the drawer once so the user learns about it. Opened before the first layout, the
		// drawer reports no onDrawerOpened, so that call is made here to store the flag.
		if (!drawerLearned && !restoredFromState) { drawer.openDrawer(GravityCompat.START); onDrawerOpened(drawer); }

		// Registered after the forced first opening, so only later openings and closings reach the
		// listener methods through the DrawerLayout.
		drawer.addDrawerListener(this);
	}

	@Override public void onAttach(final Context context)
	{
		super.onAttach(context);

		try
		{
			// The context given to onAttach is the host activity, and the cast requires it to
			// implement the callbacks; a failing cast is rethrown with a clearer message.
			callbacks = (NavigationDrawerCallbacks)context;
		} catch (final ClassCastException e)
		{
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared on detach; the click listener checks for null before notifying.
		callbacks = null;
	}

	@Override
	public void onDrawerSlide(final View drawerView, final float slideOffset) {}

	@Override
	public void onDrawerStateChanged(final int newState) {}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate and applied to the list in setUpListView.
		outState.putInt("selected_navigation_drawer_position", selectedPosition);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{

		if (item.getItemId() == android.R.id.home)
		{
			// The home button toggles the drawer, and returning true consumes the event so the
			// activity does not also handle it.
			if (isDrawerOpen()) closeDrawer(); else drawer.openDrawer(GravityCompat.START);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDrawerOpened(final View drawerView)
	{
		// Skips the work when the fragment is not added, since getActivity is used below.
		if (!isAdded()) { return; }

		if (!drawerLearned)
		{
			drawerLearned = true;
			final SharedPreferences sp =
					PreferenceManager.getDefaultSharedPreferences(getActivity());
			// commit writes synchronously, so the flag is stored before the method returns.
			sp.edit().putBoolean("navigation_drawer_learned", drawerLearned).commit();
		}

		// Rebuilds the options menu so it can reflect the new drawer state.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onDrawerClosed(final View drawerView)
	{
		if (!isAdded()) { return; }

		getActivity().supportInvalidateOptionsMenu();
	}

	public final void closeDrawer()
	{
		if (drawer != null) { drawer.closeDrawers(); }
	}

	public void selectItem(final int position)
	{
		// adapter stays null until setUpListView creates it.
		if (adapter != null) { adapter.setSelectedPosition(position); }
	}
}
