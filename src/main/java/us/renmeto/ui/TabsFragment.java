/*
 * setUpViews finds the pager, tab strip and container, colours them, creates a TabPagerAdapter,
 * lets the subclass fill it in setUpPages, then binds pager and tabs. It runs from onCreateView
 * when an activity is available, else from onActivityCreated; the activity field keeps it from
 * running twice. selectedTab follows both tab selection and page swipes.
 */
package us.renmeto.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renmeto.appbackup.R;
import us.renmeto.adapters.TabPagerAdapter;
import us.renmeto.util.ThemeManager;
import us.renmeto.util.ThemePreferences;

/**
 * Tabs over a ViewPager. Subclasses add pages in setUpPages through addTab, and the strip
 * takes its colours from ThemeManager.
 */
public abstract class TabsFragment extends Fragment
		implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener
{
	private TabPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private View tabContainer;
	/**
	 * Last selected position, written by the tab callbacks and by onPageSelected.
	 */
	private int selectedTab;

	private View rootView;
	private TabLayout tabLayout;
	private AppCompatActivity activity;

	public final void applyThemeColors()
	{
		// tabLayout exists only after setUpViews, so earlier calls do nothing.
		if (tabLayout != null)
		{
			ThemePreferences.getInstance(activity);
			ThemePreferences.isPremium();
			tabLayout.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
			// Unselected tabs use the tab_text colour, and the selected tab uses opaque white.
			tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.tab_text), Color.WHITE);
			// The container behind the strip gets the same primary colour as the strip.
			tabContainer.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
			setIndicatorColor(ThemeManager.getInstance().getAccentColor());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

		if (ThemeManager.getInstance().darkTheme)
		{
			rootView.setBackgroundResource(R.color.background_dark);
		}
		else
		{
			rootView.setBackgroundResource(R.color.background_light);
		}

		if (getActivity() != null)
		{
			// Setting activity here makes onActivityCreated skip a second setUpViews.
			activity = (AppCompatActivity)getActivity();
			setUpViews();
		}

		return rootView;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getActivity() != null)
		{
			activity = (AppCompatActivity)getActivity();
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (activity == null)
		{
			activity = (AppCompatActivity)getActivity();
			setUpViews();
		}

		setHasOptionsMenu(true);
	}

	public int getTabMode()
	{
		return TabLayout.MODE_SCROLLABLE;
	}

	public int getTabGravity()
	{
		return TabLayout.GRAVITY_CENTER;
	}

	public final void addTab(final Class<?> fragmentClass, final String title)
	{
		// pagerAdapter is created in setUpViews just before setUpPages, so addTab works only from
		// setUpPages onward.
		pagerAdapter.addTab(fragmentClass, title);
	}

	protected abstract void setUpPages();

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset,
							   final int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(final int state) {}

	@Override
	public void onTabReselected(final TabLayout.Tab tab)
	{
		selectedTab = tab.getPosition();
	}

	@Override
	public void onTabSelected(final TabLayout.Tab tab)
	{
		selectedTab = tab.getPosition();
	}

	@Override
	public void onTabUnselected(final TabLayout.Tab tab)
	{

	}

	@Override
	public void onPageSelected(final int position)
	{
		selectedTab = position;
	}

	public final void setIndicatorColor(final int color)
	{
		tabLayout.setSelectedTabIndicatorColor(color);
	}

	private void setUpViews()
	{
		viewPager = rootView.findViewById(R.id.view_pager);
		tabLayout = rootView.findViewById(R.id.tab_layout);
		// Gravity and mode come from overridable getters, which default to centred and scrollable.
		tabLayout.setTabGravity(getTabGravity());
		tabLayout.setTabMode(getTabMode());
		tabContainer = rootView.findViewById(R.id.tab_container);

		applyThemeColors();

		// The adapter has to exist before setUpPages, which fills it through addTab.
		pagerAdapter = new TabPagerAdapter(activity, this);

		setUpPages();

		// Pages are added before setAdapter, so the pager sees the full count at once.
		viewPager.setAdapter(pagerAdapter);

		// Start on the last page.
		if (pagerAdapter.getCount() > 0)
		{
			// With three tabs getCount is 3 and the pager opens at index 2; the guard avoids index
			// -1 when no tab was added.
			viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
		}

		viewPager.addOnPageChangeListener(this);

		tabLayout.addOnTabSelectedListener(this);
		// setupWithViewPager links the strip to the pager, so tab clicks and page swipes each
		// drive the other.
		tabLayout.setupWithViewPager(viewPager);
	}
}
