/*
 * Feeds a list of labeled icons to a list view and highlights one selected row. Each row is
 * inflated once and reused through a ViewHolder. getView recolors the background, text and icon
 * from ThemeManager on every bind, so accent or dark mode changes show after notifyDataSetChanged.
 * setSelectedPosition triggers a redraw itself, while setData does not.
 */
package us.renmeto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.renmeto.appbackup.R;
import us.renmeto.util.ThemeManager;

public final class ColorPickerAdapter extends BaseAdapter {
    private Context context;
    private String[] labels;
    /**
     * Must be at least as long as labels, because getCount is taken from labels.
     */
    private int[] icons;
    private boolean hideBackground;
    private int selectedPosition = 0;
    /**
     * Cleared by disableTint, after which icons keep whatever color filter they already have.
     */
    private boolean tintEnabled = true;

    public ColorPickerAdapter(Context context, String[] labels, int[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
        hideBackground = false;
    }

    @Override
    public final int getCount() {
        return labels.length;
    }

    @Override
    public final Object getItem(int position) {
        return labels[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Takes a 1-based position: pos 3 highlights row 2, and pos 0 gives -1, which matches no row.
     */
    public final void setSelectedPosition(int pos) {
        selectedPosition = pos - 1;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String label = labels[position];
        final int icon = icons[position];
        int currentColor;

        // The selected row gets the selected background, with the accent color on its text and
        // icon.
        if (position == selectedPosition) {
            convertView.findViewById(R.id.item_root).setBackgroundColor(ContextCompat.getColor(context, R.color.selected_item_background));
            currentColor = ThemeManager.getInstance().getAccentColor();
            holder.title.setTextColor(ThemeManager.getInstance().getAccentColor());
            if (tintEnabled) {
                holder.icon.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.MULTIPLY));
            }
        } else {
            // Other rows use light text on a dark background in dark mode, and the reverse
            // otherwise.
            if (ThemeManager.getInstance().darkTheme) {
                currentColor = ContextCompat.getColor(context, R.color.light);
                if (!hideBackground) {
                    convertView.findViewById(R.id.item_root).setBackgroundColor(ContextCompat.getColor(context, R.color.dark));
                } else {
                    convertView.findViewById(R.id.item_root).setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                currentColor = ContextCompat.getColor(context, R.color.dark);
                if (!hideBackground) {
                    convertView.findViewById(R.id.item_root).setBackgroundColor(ContextCompat.getColor(context, R.color.light));
                } else {
                    convertView.findViewById(R.id.item_root).setBackgroundColor(Color.TRANSPARENT);
                }
            }
            holder.title.setTextColor(currentColor);
            if (tintEnabled) {
                // Only the first three rows get tinted icons. Later rows have their filter
                // cleared, which also removes a tint left behind by a reused row.
                if (position < 3) {
                    holder.icon.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.MULTIPLY));
                } else {
                    holder.icon.clearColorFilter();
                }
            }
        }

        holder.title.setText(label);
        holder.icon.setImageResource(icon);

        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do so for the list to redraw.
     */
    public final void setData(String[] labels, int[] icons) {
        this.labels = labels;
        this.icons = icons;
    }

    public final void disableTint() {
        tintEnabled = false;
    }

    private final class ViewHolder {
        TextView title;
        ImageView icon;

        public ViewHolder(View view) {
            title = view.findViewById(R.id.item_title);
            icon = view.findViewById(R.id.item_icon);
        }
    }
}
