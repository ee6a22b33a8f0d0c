/*
 * Adds a banner ad to the restore list screen. After the base class builds the content view, it
 * loads the view's ad banner with the current dark-theme flag and accent color, unless BackupPrefs
 * reports ad-free use. An exception while finding or loading the banner is printed, and the list
 * stays usable without the ad.
 */
package us.renmeto.appbackup.fragments;

import android.os.Bundle;
import android.view.View;

import com.common.admobadlib.BannerAdView;

import us.lanlelin.applist.RestoreListFragment;
import us.lanlelin.utils.BackupPrefs;
import us.renmeto.appbackup.R;
import us.renmeto.util.ThemeManager;

public class RestoreFragment extends RestoreListFragment {

    @Override
    protected final void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        if (!BackupPrefs.getInstance(view.getContext()).isAdFree()) {
            try {
                final BannerAdView bannerAdView = view.findViewById(R.id.ad);
                bannerAdView.loadAd(view.getContext(), "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", ThemeManager.getInstance().darkTheme, ThemeManager.getInstance().getAccentColor());
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }
}
