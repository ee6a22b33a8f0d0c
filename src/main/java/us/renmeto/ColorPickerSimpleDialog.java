/*
 * Shows the same swatch grid as ColorPickerDialog, but with no Cancel button and a listener that
 * hears only about a chosen color. show stores the listener and the arguments, onCreateDialog
 * builds the cells from the color array, and onClick reports the tapped index, color and darkened
 * shade before dismissing.
 */
package us.renmeto;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import us.renmeto.appbackup.R;

public final class ColorPickerSimpleDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Lives only in this field, so after the system recreates the fragment it is null, and a tap
     * just dismisses the dialog.
     */
    private SingleColorSelectionListener listener;
    private int[] colors;
    private int maxIconSize;

    public interface SingleColorSelectionListener {
        void onColorSelected(int index, int color, int dark);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            Integer index = (Integer) view.getTag();
            if (listener != null)
                listener.onColorSelected(index, colors[index], darkenColor(colors[index]));
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // autoDismiss(false) keeps the dialog open after builder buttons, so closing relies on
        // onClick's dismiss; unlike ColorPickerDialog, the custom view is wrapped in a scroll
        // view.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.colorPickerTitle)
                .maxIconSize(maxIconSize)
                .autoDismiss(false)
                .customView(R.layout.color_picker_simple, true).build();

        // Load color choices from array XML
        TypedArray colorArray = getActivity().getResources().obtainTypedArray(getArguments().getInt("colors", R.array.theme_colors));
        // Falls back to the theme_colors array when no "colors" argument is given; entries that
        // are not colors become 0.
        colors = new int[colorArray.length()];
        for (int i = 0; i < colorArray.length(); i++) colors[i] = colorArray.getColor(i, 0);
        colorArray.recycle();
        GridLayout layout = dialog.getCustomView().findViewById(R.id.colorGrid);
        int selectedIndex = getArguments().getInt("preselect", -1);
        // Each cell takes the color at its own index, so the grid must not have more cells than
        // the array has colors.
        for (int i = 0; i < layout.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) layout.getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(this);
            // Shows the first child's marker only on the preselected cell; the default of -1 hides
            // all of them.
            child.getChildAt(0).setVisibility(selectedIndex == i ? View.VISIBLE : View.GONE);
            int color = colors[i];
            // Create color preview circle
            ShapeDrawable colorPreviewCircle = new ShapeDrawable(new OvalShape());
            colorPreviewCircle.getPaint().setColor(color);
            ShapeDrawable pressedCircle = new ShapeDrawable(new OvalShape());
            pressedCircle.getPaint().setColor(darkenColor(color));
            StateListDrawable backgroundDrawable = new StateListDrawable();
            // The not-pressed state goes first, because StateListDrawable picks the first entry
            // that matches.
            backgroundDrawable.addState(new int[]{-android.R.attr.state_pressed}, colorPreviewCircle);
            backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedCircle);
            // On Lollipop and later a ripple wraps the state list, tinted darker when not pressed
            // and with the base color when pressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                setBackgroundCompat(child, new RippleDrawable(new ColorStateList(
                        new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}},
                        new int[]{darkenColor(colors[i]), colors[i]}), backgroundDrawable, null));
            else setBackgroundCompat(child, backgroundDrawable);
        }
        return dialog;
    }

    @SuppressWarnings("deprecation")
    private static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(drawable);
        else view.setBackgroundDrawable(drawable);
    }

    /**
     * A pure red at value 1.0 keeps its hue and saturation and drops to value 0.9.
     */
    private static int darkenColor(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Required before display, since onCreateDialog reads the "colors" and "preselect" arguments
     * set here.
     */
    public void show(AppCompatActivity context, int preselect, SingleColorSelectionListener listener, int colorArrayId) {
        this.listener = listener;
        Bundle args = new Bundle();
        args.putInt("preselect", preselect);
        args.putInt("colors", colorArrayId);
        setArguments(args);
        show(context.getSupportFragmentManager(), "COLOR_SELECTOR");
    }
}
