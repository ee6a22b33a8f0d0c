/*
 * Supplies tab pages for a ViewPager inside a fragment, using that fragment's child fragment
 * manager. Tabs are added as class and title pairs, and each page fragment is created by class
 * name when the pager asks for it.
 */
package us.renmeto.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Adapter class that displays tab pages
 */
public final class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final ArrayList<TabEntry> tabs = new ArrayList<>();

    public TabPagerAdapter(AppCompatActivity activity, Fragment container) {
        super(container.getChildFragmentManager());
        context = activity;
    }

    /**
     * Notifies the pager at once, so tabs can be added after the adapter is attached.
     */
    public final void addTab(Class<?> fragmentClass, String title) {
        TabEntry entry = new TabEntry(fragmentClass, title);
        tabs.add(entry);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final Fragment getItem(int position) {
        TabEntry entry = tabs.get(position);
        // Builds a new instance by class name each time, so the class needs a public no-argument
        // constructor.
        return Fragment.instantiate(context, entry.fragmentClass.getName());
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // A position past the end falls back to the first tab's title.
        if (position < tabs.size()) {
            return tabs.get(position).title;
        } else {
            return tabs.get(0).title;
        }
    }

    static final class TabEntry {
        private final Class<?> fragmentClass;
        private final int flags;
        private final String title;

        TabEntry(final Class<?> fragmentClass, final String title) {
            this.fragmentClass = fragmentClass;
            this.flags = 0;
            this.title = title;
        }
    }
}
