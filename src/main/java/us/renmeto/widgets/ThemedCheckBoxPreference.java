/*
 * CheckBox preference that tints its box with the ThemeManager accent color when checked and
 * clears the tint when unchecked. The tint is applied each time the row is bound, after the
 * superclass has set the checked state.
 */
package us.renmeto.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.CheckBox;

import us.renmeto.util.ThemeManager;

public class ThemedCheckBoxPreference extends CheckBoxPreference {

    public ThemedCheckBoxPreference(Context context) {
        super(context);
    }

    public ThemedCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemedCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // A layout with no view under android.R.id.checkbox skips tinting and keeps its default
        // look.
        final CheckBox checkBox = holder.itemView.findViewById(android.R.id.checkbox);
        if (checkBox == null)
            return;

        // Passing null clears any accent tint left on a reused view from an earlier checked bind,
        // so an unchecked box falls back to its default tint.
        if (checkBox.isChecked()) {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
        } else
            CompoundButtonCompat.setButtonTintList(checkBox, null);
    }
}
