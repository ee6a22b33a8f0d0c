/*
 * Preference category header whose title is restyled on every bind, in all caps and in the
 * ThemeManager accent color, after the superclass fills in the text.
 */
package us.renmeto.widgets;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import us.renmeto.util.ThemeManager;

public class ThemedPreferenceCategory extends PreferenceCategory {

    public ThemedPreferenceCategory(Context context) {
        super(context);
    }

    public ThemedPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The title is looked up by android.R.id.title and cast to TextView, so the layout must
        // place a TextView under that id.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        titleView.setAllCaps(true);
        titleView.setTextColor(ThemeManager.getInstance().getAccentColor());
    }
}
