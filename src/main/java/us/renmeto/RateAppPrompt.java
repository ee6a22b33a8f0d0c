/*
 * Counts calls and, from the ninth call on, shows a rating dialog until a button records
 * "dontshowagain". The count, the first-launch time and the flag live in the "apprater"
 * preferences that UpgradePrompt also uses, so both classes advance the same counter, and a flag
 * set by one suppresses the other. Returns whether the dialog was shown.
 */
package us.renmeto;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public final class RateAppPrompt {

	/**
	 * Refreshed on every call and read later by the button listeners.
	 */
	static String appLabel;
	static String packageName;

	public static boolean showRateDialog(final Context context) {
		packageName = context.getPackageName();
		appLabel = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		final SharedPreferences prefs = context.getSharedPreferences(
				"apprater", Context.MODE_PRIVATE);
		// An opted-out user returns here before the counter is incremented.
		if (prefs.getBoolean("dontshowagain", false)) {
			return false; }

		final SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		// Staged in the editor and saved by the commit on whichever return path follows.
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 means no time was recorded yet, so the first call stores the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= 9)
		if (System.currentTimeMillis() >= date_firstLaunch + 0) {
			// The added delay is 0, so only the count gates the dialog: the ninth call shows it,
			// and since the count is never reset, each later call shows it again until a button
			// sets the flag.
			Dialog dialog = new Dialog(context);
			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			adb.setMessage("If you enjoy using " + appLabel + ", please take a moment to rate our app and don't forget to Google+ us!")
					.setTitle("Rate " + appLabel)
					.setIcon(context.getApplicationInfo().icon)
					.setCancelable(false)
					.setPositiveButton("Rate Now",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									// Sets the flag before leaving for the store page, so the
									// prompt never returns.
									editor.putBoolean("dontshowagain", true);
									editor.commit();
									context.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ packageName)));
									dialog.dismiss();
								}
							})
					.setNeutralButton("Feedback",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									Intent emailIntent = new Intent(
											android.content.Intent.ACTION_SEND);
									emailIntent.putExtra(
											android.content.Intent.EXTRA_EMAIL,
											new String[]{"support@mail.example"});
									emailIntent
											.putExtra(
													android.content.Intent.EXTRA_SUBJECT,
													"Feedback for" + appLabel
                                                            + "package name:"
                                                            + context.getPackageName());
									// Sent through a chooser with type text/html, so the user
									// picks the sending app; the flag is then set as with the
									// other buttons.
									emailIntent.setType("text/html");
									context.startActivity(Intent.createChooser(
											emailIntent,
											"Send Feedback Using:-"));
									if (editor != null) {
										editor.putBoolean("dontshowagain",
												true);
										editor.commit();
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton("NEVER",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									if (editor != null) {
										editor.putBoolean("dontshowagain",
												true);
										editor.commit();
									}
									dialog.dismiss();
								}
							});
			adb.create().show();
			// Saves the counter and date now; a button press commits the flag later through the
			// same editor.
			editor.commit();
			return true;
		}
		editor.commit();
		// Below the threshold, the incremented count is still saved by the commit above.
		return false;
	}

}
