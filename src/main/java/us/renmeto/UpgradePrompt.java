/*
 * Offers the pro version after at least ten calls and a week since the first one, unless pro is
 * already enabled or the user opted out. It shares the "apprater" preferences and their
 * launch_count, date_firstlaunch and dontshowagain keys with RateAppPrompt. The package that Buy
 * Now opens comes from the caller on each call.
 */
package us.renmeto;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;

import us.renmeto.util.ThemePreferences;

public final class UpgradePrompt {

	static String proPackageName = "com.example.cachecleanerpro";

	public static boolean showUpgradePrompt(final Context context,
			String packageName) {
		// Overwrites the static default on each call; the Buy Now listener reads it when pressed.
		UpgradePrompt.proPackageName = packageName;
		final SharedPreferences prefs = context.getSharedPreferences(
				"apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return false; }
		final SharedPreferences.Editor editor = prefs.edit();
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
        // Returning here skips every commit, so for pro users the incremented count and any new
        // first-launch date are not saved.
        if (ThemePreferences.getInstance(context).isProEnabled()) {
            return false; // no upgrade prompt when pro is enabled
        }
		// Wait at least n days before opening
		if (launch_count >= 10)
			if (System.currentTimeMillis() >= date_firstLaunch + DateUtils.WEEK_IN_MILLIS) {
				// Both gates must pass: a tenth call three days after the first shows nothing, the
				// count is saved, and a later call tries again once the week has passed.
				Dialog dialog = new Dialog(context);
				AlertDialog.Builder adb = new AlertDialog.Builder(context);
				adb.setMessage(
                        "If you like using Smart 1tap app cache cleaner, " +
                                "consider purchasing the pro version.\n" +
                                "The pro features:-\n" +
                                "1)No Ads\n" +
                                "2)36 color theme\n" +
                                "3)full customer support\n" +
                                "4)future update.")
						.setTitle("Purchase Smart 1tap app cache cleaner Pro")
						.setIcon(context.getApplicationInfo().icon)
						.setCancelable(false)
						.setPositiveButton("Buy Now",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The flag is committed before the store page opens, so
										// Buy Now ends the prompts for good.
										editor.putBoolean("dontshowagain", true);
										editor.commit();
										context.startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("market://details?id="
																+ proPackageName)));
										dialog.dismiss();

									}
								}).setNeutralButton("Later", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								// Later restarts the wait: a count of 0 and a fresh first-launch
								// time mean ten more calls and another week before the next
								// prompt.
								editor.putLong("launch_count", 0);
								editor.putLong("date_firstlaunch", System.currentTimeMillis());
								editor.commit();
								dialog.dismiss();
							}
						})
						.setNegativeButton("Don't show again",
								new DialogInterface.OnClickListener() {
                                    @Override
									public void onClick(DialogInterface dialog, int which) {
										// Only sets the flag; AlertDialog buttons close the dialog
										// by themselves.
										editor.putBoolean("dontshowagain", true);
										editor.commit();
									}
								});
				adb.create().show();
				// Commits the staged count and date before any button is pressed.
				editor.commit();
				return true;
			}
		// When the dialog is not shown, the incremented count is still saved here.
		editor.commit();
		return false;
	}
}
