/*
 * Preference row that shows a color swatch in the BorderCircleView of its layout, and hides the
 * swatch when the color is 0. Both setColor and binding call updateView, so a color set before the
 * row is bound takes effect once onBindViewHolder supplies the item view.
 */
package us.renmeto.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import us.renmeto.appbackup.R;

/**
 * A {@link Preference} that displays a color in a bordered circle.
 * We set {@code persistent} to false, so the preference stores no value itself.
 */
public class ColorPreference extends Preference {
    private int color, borderColor;
    /**
     * The most recently bound row view; it is null until the first bind, and updateView does
     * nothing while it is null.
     */
    private View itemView;

    public ColorPreference(Context context) {
        this(context, null, 0);
        init();
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.color_preference);
        setWidgetLayoutResource(R.layout.color_preference_widget);
        setPersistent(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        updateView();
    }

    public final void setColor(int color) {
        this.color = color;
        // Each call to setColor resets the border to black.
        borderColor = Color.BLACK;

        updateView();
    }

    private void updateView() {
        if (itemView != null) {
            final BorderCircleView colorView = itemView.findViewById(R.id.colorView);

            // A color of 0 sets the swatch to GONE, so it takes up no room in the row.
            if (color != 0) {
                colorView.setVisibility(View.VISIBLE);
                colorView.setBackgroundColor(color);
                colorView.setBorderColor(borderColor);
            } else
                colorView.setVisibility(View.GONE);
        }
    }
}
