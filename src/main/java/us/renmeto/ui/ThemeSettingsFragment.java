/*
 * Theme settings screen that binds four preferences from theme_preferences: the base theme list,
 * the primary and accent colour swatches and the tinted navigation bar checkbox. Changing the base
 * theme finishes the host activity and starts it again from its own intent, with fade transitions.
 * Clicking a swatch opens a picker in the host, which must be a BaseSettingsActivity, and the
 * picked colour is written back to that swatch; clicking the checkbox applies the current primary
 * colour to the navigation bar.
 */
package us.renmeto.ui;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.renmeto.appbackup.R;
import us.renmeto.ColorPickerSimpleDialog;
import us.renmeto.activities.BaseSettingsActivity;
import us.renmeto.util.ThemeManager;
import us.renmeto.util.ThemePreferences;
import us.renmeto.widgets.ColorPreference;

public final class ThemeSettingsFragment extends SettingsPreferenceFragment
		implements
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener
{
	private CheckBoxPreference tintedNavBarPreference;
	private ColorPreference themeColorPreference;
	private ColorPreference accentColorPreference;
	private ListPreference baseThemePreference;

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue)
	{
		// Only the base theme preference has this listener; returning true lets the new value be
		// saved.
		if (preference == baseThemePreference)
		{
			// Finishing the activity and starting its own intent recreates it, and the fade
			// animations replace the default transitions.
			getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			getActivity().finish();
			getActivity()
					.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			startActivity(getActivity().getIntent());
			return true;
		}

		return true;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference)
	{
		if (preference == themeColorPreference)
		{
			// Pro users get showColorPicker and others get showFullColorPicker. Request code 0 is
			// the primary colour and 1 is the accent.
			if (ThemePreferences.getInstance(getActivity()).isProEnabled())
			{
				((BaseSettingsActivity)getActivity())
						.showColorPicker(0, new ColorPickerSimpleDialog.SingleColorSelectionListener()
						{
							@Override
							public final void onColorSelected(final int index, final int color,
															  final int darkColor)
							{
								// Shows the picked colour on the swatch; index and darkColor are
								// not used.
								themeColorPreference.setColor(color);
							}
						});
			}
			else
			{
				((BaseSettingsActivity)getActivity())
						.showFullColorPicker(0, new ColorPickerSimpleDialog.SingleColorSelectionListener()
						{
							@Override
							public final void onColorSelected(final int index, final int color,
															  final int darkColor)
							{
								themeColorPreference.setColor(color);
							}
						});
			}

			return true;
		}

		if (preference == accentColorPreference)
		{
			if (ThemePreferences.getInstance(getActivity()).isProEnabled())
			{
				((BaseSettingsActivity)getActivity())
						.showColorPicker(1, new ColorPickerSimpleDialog.SingleColorSelectionListener()
						{
							@Override
							public final void onColorSelected(final int index, final int color,
															  final int darkColor)
							{
								accentColorPreference.setColor(color);
							}
						});
			}
			else
			{
				((BaseSettingsActivity)getActivity())
						.showFullColorPicker(1, new ColorPickerSimpleDialog.SingleColorSelectionListener()
						{
							@Override
							public final void onColorSelected(final int index, final int color,
															  final int darkColor)
							{
								// Same handling as the primary colour, with request code 1 and the
								// accent swatch.
								accentColorPreference.setColor(color);
							}
						});
			}

			return true;
		}

		// Applies the current primary colour whichever way the box was toggled.
		if (preference == tintedNavBarPreference)
		{
			((BaseSettingsActivity)getActivity())
					.applyNavigationBarColor(ThemeManager.getInstance().getPrimaryColor());

			return true;
		}

		// Returning false leaves the click to the default handling.
		return false;
	}

	@Override
	protected final void setupPreferences(final PreferenceScreen root)
	{
		// Each lookup is used without a null check, so these keys must exist in theme_preferences
		// with the matching preference types.
		baseThemePreference = (ListPreference)root.findPreference("base_theme");
		baseThemePreference.setOnPreferenceChangeListener(this);
		themeColorPreference = (ColorPreference)root.findPreference("theme_color");
		accentColorPreference = (ColorPreference)root.findPreference("accent_color");

		// The swatches start from ThemeManager's current colours.
		themeColorPreference.setColor(ThemeManager.getInstance().getPrimaryColor());
		accentColorPreference.setColor(ThemeManager.getInstance().getAccentColor());

		accentColorPreference.setOnPreferenceClickListener(this);
		themeColorPreference.setOnPreferenceClickListener(this);

		tintedNavBarPreference = (CheckBoxPreference)root.findPreference("tinted_navigation_bar");
		tintedNavBarPreference.setOnPreferenceClickListener(this);
	}

	@Override
	protected final int getPreferencesTitle()
	{
		// Not 0, so the base class sets it as the activity title.
		return R.string.theme_settings;
	}

	@Override
	protected final int getPreferencesResource()
	{
		return R.xml.theme_preferences;
	}
}
