/*
 * Keeps one interstitial ad behind a lazily created singleton and shows it at most once per
 * instance. Every method skips its work when BackupPrefs reports ad-free use. loadAd() creates and
 * requests the ad, and the two show methods act only after it has loaded. showExitAd() also swaps
 * the listener so that a load failure finishes the activity and closing the ad asks the user to
 * confirm exit. Both show paths share adShown, so after either one shows the ad, both return false
 * until reset().
 */
package us.renmeto.appbackup.ads;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import us.lanlelin.utils.BackupPrefs;
import us.renmeto.appbackup.R;

public final class AdManager {
    private static AdManager instance;
    private InterstitialAd interstitialAd;
    private String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Set by either show method and checked by both, so it blocks every later show until reset().
     */
    private boolean adShown = false;
    /**
     * Set only when showExitAd() itself shows the ad.
     */
    private boolean exitAdShown = false;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public final void loadAd(Context context) {
        // For ad-free users no InterstitialAd is created, so interstitialAd keeps its previous
        // value, null on a fresh instance.
        if (BackupPrefs.getInstance(context).isAdFree()) return;
        try {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            // This listener's handlers do nothing, and showExitAd() replaces it.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public final void onAdClosed() {
                }
            });
        } catch (Exception e) {
            // A failure is only printed; an ad that was created but never loads is then skipped by
            // the isLoaded() checks in the show methods.
            e.printStackTrace();
        }
    }

    public final boolean showAd(Context context) {
        if (BackupPrefs.getInstance(context).isAdFree()) return false;
        // Shows only a fully loaded ad that this instance has not shown yet; otherwise false lets
        // the caller continue without an ad.
        if (interstitialAd != null && interstitialAd.isLoaded() && !adShown) {
            interstitialAd.show();
            adShown = true;
            return true;
        }
        return false;
    }

    public final boolean showExitAd(final Activity activity) {
        if (BackupPrefs.getInstance(activity).isAdFree()) return false;
        if (exitAdShown) return false;
        // Installed before the loaded check, so it stays on the ad even when this call returns
        // false, and a load failure reported later still finishes the activity.
        if (interstitialAd != null)
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load finishes the activity at once, since no ad will appear before
                    // exit.
                    activity.finish();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // No dialog is built for an activity that is already finishing.
                    if (!activity.isFinishing()) {
                        try {
                            new MaterialDialog.Builder(activity)
                                    .title("Confirm Exit")
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no)
                                    .content("Are you sure you want to exit the App?")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                            activity.finish();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                            // If the dialog cannot be built or shown, the activity finishes
                            // without asking.
                            activity.finish();
                        }

                    }
                }
            });
        if (interstitialAd != null && interstitialAd.isLoaded() && !adShown) {
            interstitialAd.show();
            adShown = true;
            exitAdShown = true;
            return true;
        }

        return false;
    }

    public final void reset() {
        // Clears the static reference so the next getInstance() builds a new manager, then clears
        // this object's state for any caller still holding it.
        instance = null;
        adShown = false;
        exitAdShown = false;
        interstitialAd = null;
    }
}
