// Stand-in for the unavailable fast scroll bar library: the indicator, a rounded box showing a
// letter beside the scroll bar while it is dragged. DragScrollBar sets its text, colour and
// visibility and draws it; it is not meant to be added to a layout.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Indicator showing one letter, hidden until the scroll bar is dragged.
 */
public class AlphabetIndicator extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    /**
     * Creates a hidden indicator.
     */
    public AlphabetIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(56 * density);
        background.setCornerRadius(8 * density);
        background.setColor(Color.GRAY);
        ViewCompat.setBackground(this, background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        setMinWidth(size);
        setMinHeight(size);
        // It is measured and drawn by the scroll bar without a parent, and TextView needs these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /**
     * Sets the box colour.
     */
    void setColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
