/*
 * Template for preference screens: onCreatePreferences inflates the subclass's XML, sets the
 * activity title unless getPreferencesTitle returns 0, then passes the built screen to
 * setupPreferences, so subclasses can look up preferences that already exist.
 */
package us.renmeto.ui;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

public abstract class SettingsPreferenceFragment extends PreferenceFragmentCompat
{
	@Override
	public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey)
	{
		addPreferencesFromResource(getPreferencesResource());
		final int title = getPreferencesTitle();

		if (title != 0)
		{
			getActivity().setTitle(title);
		}

		setupPreferences(getPreferenceScreen());
	}

	protected abstract int getPreferencesResource();

	protected abstract int getPreferencesTitle();

	protected abstract void setupPreferences(PreferenceScreen screen);
}
