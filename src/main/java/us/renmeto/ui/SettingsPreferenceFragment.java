package us.renmeto.ui;

import android.support.v7.preference.PreferenceScreen;

public abstract class SettingsPreferenceFragment extends com.takisoft.fix.support.v7.preference.b
{
	@Override
	public final void a()
	{
		// This must run before setupPreferences, which looks preferences up on the screen loaded
		// here.
		addPreferencesFromResource(getPreferencesResource());
		final int title = getPreferencesTitle();

		// A title of 0 means no title resource, and the activity keeps its title.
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
