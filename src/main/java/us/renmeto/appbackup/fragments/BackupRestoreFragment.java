/*
 * Builds a two-tab screen on TabsFragment: a Backup tab holding BackupFragment and a Restore tab
 * holding RestoreFragment. The tabs use fixed mode and fill the bar's width. newInstance()
 * attaches an empty arguments bundle. The onViewCreated() and onCreate() overrides only call the
 * base class.
 */
package us.renmeto.appbackup.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import us.renmeto.appbackup.R;
import us.renmeto.ui.TabsFragment;

public final class BackupRestoreFragment extends TabsFragment {


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected final void setUpPages() {
        addTab(BackupFragment.class, getResources().getString(R.string.Backup));
        addTab(RestoreFragment.class, getResources().getString(R.string.restore));
    }

    @Override
    public final int getTabMode() {
        return TabLayout.MODE_FIXED;
    }

    @Override
    public final int getTabGravity() {
        return TabLayout.GRAVITY_FILL;
    }

    public static BackupRestoreFragment newInstance() {
        final BackupRestoreFragment fragment = new BackupRestoreFragment();
        final Bundle args = new Bundle();
        // An empty Bundle is attached so getArguments() returns a bundle rather than null.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
