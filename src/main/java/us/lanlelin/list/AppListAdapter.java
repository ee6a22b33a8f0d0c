/*
 * Adapts a list of AppInfo entries to card rows in a RecyclerView, showing each app's package
 * name, version, size, date, icon, a selection checkbox and an options button. Selection is kept
 * on the AppInfo objects themselves, so the bulk select, deselect and count methods walk the
 * current items list and then rebind. The Filter narrows items by package name against a snapshot
 * of the full list, and sortApps reorders whichever list is current. Row clicks and long clicks
 * reach the item listener as adapter positions, while the options button hands over the bound
 * AppInfo directly.
 */
package us.lanlelin.list;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.adapters.SelectableRecyclerAdapter;
import us.renmeto.appbackup.R;
import us.renmeto.holders.ClickableViewHolder;
import us.renmeto.image.PicassoManager;
import us.renmeto.dialog.AppClickListener;
import us.renmeto.model.AppInfo;
import us.renmeto.util.ThemeManager;

/**
 *
 * list 适配器.
 */
public final class AppListAdapter extends SelectableRecyclerAdapter<AppListAdapter.AppViewHolder, AppInfo, ClickableViewHolder.ItemClickListener> implements Filterable, INameableAdapter {

  private ClickableViewHolder.ItemClickListener itemClickListener;
  private AppClickListener optionClickListener;
  private PicassoManager iconLoader;
  private int itemLayoutRes;
  /**
   * Checkbox tints, chosen in bind: the accent colour when checked, otherwise white on the dark
   * theme and black on the light one.
   */
  private ColorStateList checkedTint, darkTint, lightTint;
  private boolean checkboxesVisible = true;
  /**
   * Chooses the icon request key in bind; changing it only affects rows bound afterwards, since
   * the setter does not rebind.
   */
  private boolean iconByPackage = false;

  public AppListAdapter(AppCompatActivity activity, AppClickListener clickListener,
      int itemLayoutRes, ClickableViewHolder.ItemClickListener itemClickListener) {
    iconLoader = PicassoManager.getInstance(activity);
    this.itemClickListener = itemClickListener;
    this.itemLayoutRes = itemLayoutRes;
    this.optionClickListener = clickListener;
    // The accent colour is read once here, so a later theme change needs setCheckedTint to reach
    // the checkboxes.
    checkedTint = ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor());
    darkTint = ColorStateList.valueOf(Color.BLACK);
    lightTint = ColorStateList.valueOf(Color.WHITE);
  }

  public final void setCheckedTint(int color) {
    checkedTint = ColorStateList.valueOf(color);
    // Rebinds every visible row so checkboxes that are already shown pick up the new tint.
    notifyDataSetChanged();
  }

  @Override
  protected final AppViewHolder createViewHolder(ViewGroup parent) {
    return new AppViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false));
  }

  @Override
  protected final void bindItem(AppViewHolder holder, int position) {
    holder.bind(getItem(position));
  }

  @Override
  public final Character getCharacterForElement(int position) {
    // Guards the empty list so the scrollbar still gets a letter; an empty package name also falls
    // back to 'U', while "com.example" gives 'c'.
    if (getItemCount() == 0) {
      return 'U';
    }
    String name = getItem(position).getPackageName();
    return TextUtils.isEmpty(name) ? 'U' : name.charAt(0);
  }

  public final void sortApps(Comparator<AppInfo> comparator) {
    if (this.items != null) {
      // Sorts in place; after a filter with an empty constraint, items is the same list object as
      // the snapshot, so the snapshot is reordered too.
      Collections.sort(this.items, comparator);
      this.notifyDataSetChanged();
    }
  }

  @Override
  public final Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        List<AppInfo> FilteredArrList = new ArrayList<AppInfo>();

        // The snapshot is taken on the first filter after setItems, which drops it, so filters run
        // against the list last set.
        if (entries == null) {
          entries = new ArrayList<AppInfo>(items);
        }
        // An empty or null constraint restores the whole snapshot rather than filtering.
        if (constraint == null || constraint.length() == 0) {
          results.count = entries.size();
          results.values = entries;
        } else {
          constraint = constraint.toString().toLowerCase();
          for (int i = 0; i < entries.size(); i++) {
            AppInfo data = entries.get(i);
            // Matching is a case-insensitive substring test on the package name, so "Mail" keeps
            // "com.android.email".
            if (data.getPackageName()
                .toLowerCase()
                .contains(constraint.toString().toLowerCase())) {
              FilteredArrList.add(data);
            }
          }
          results.count = FilteredArrList.size();
          results.values = FilteredArrList;
        }
        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // With an empty constraint this makes items the snapshot list itself, not a copy.
        items = (List<AppInfo>) results.values;
        notifyDataSetChanged();
      }
    };
  }

  /**
   * Selection lives in each AppInfo's selection mark, so it survives filtering and sorting.
   */
  public final void deselectAll() {
    if (this.items == null) {
      return;
    }
    for (AppInfo info : this.items) {
      info.setSelected(false);
    }
    this.notifyDataSetChanged();
  }

  /**
   * Counts only the items currently shown, which may be a filtered subset.
   */
  public final int getSelectedCount() {
    if (this.items == null) {
      return 0;
    }
    int count = 0;
    for (AppInfo info : this.items) {
      if (info.isSelected()) {
        count++;
      }
    }
    return count;
  }

  public final boolean hasSelection() {
    if (this.items == null) {
      return false;
    }
    for (AppInfo info : this.items) {
      if (info.isSelected()) {
        return true;
      }
    }
    return false;
  }

  public final void setIconByPackage(boolean iconByPackage) {
    this.iconByPackage = iconByPackage;
  }

  public final void selectMissing() {
    if (this.items == null) {
      return;
    }
    for (AppInfo info : this.items) {
      // Selects every shown app that has no backup and leaves the selection of the others
      // unchanged.
      if (!info.isBackup()) {
        info.setSelected(true);
      }
    }
    this.notifyDataSetChanged();
  }

  public final void setItemLayoutRes(int itemLayoutRes) {
    // Only holders inflated after this call use the new layout; existing holders keep the old one
    // until they are recreated.
    this.itemLayoutRes = itemLayoutRes;
  }

  /**
   * Acts only on the current, possibly filtered, items list.
   */
  public final void selectAll() {
    if (this.items == null) {
      return;
    }
    for (AppInfo info : this.items) {
      info.setSelected(true);
    }
    this.notifyDataSetChanged();
  }

  public final void startIconLoading() {
    // Resumes icon requests paused by stopIconLoading; both calls do nothing if no loader was
    // obtained.
    if (this.iconLoader != null) {
      this.iconLoader.resumeRequests();
    }
  }

  public final void stopIconLoading() {
    if (this.iconLoader != null) {
      this.iconLoader.pauseRequests();
    }
  }

  public final class AppViewHolder extends ClickableViewHolder<AppInfo, ClickableViewHolder.ItemClickListener> {

    private ImageView iconView;
    private TextView nameView;
    private TextView sizeView;
    private AppCompatCheckBox checkBox;
    private ImageButton optionButton;
    private View itemView;

    public AppViewHolder(View itemView) {
      super(itemView);
      this.nameView = itemView.findViewById(R.id.app_name);
      this.iconView = itemView.findViewById(R.id.app_icon);
      this.sizeView = itemView.findViewById(R.id.app_size);
      this.checkBox = itemView.findViewById(R.id.check1);
      this.optionButton = itemView.findViewById(R.id.optionbutton);
      this.itemView = itemView;
      ImageButton button = this.optionButton;
      // The translucent white or black here is the same colour a selected card gets in bind,
      // chosen by the current theme.
      int rippleColor = ContextCompat.getColor(itemView.getContext(), ThemeManager.getInstance().darkTheme
          ? R.color.transparent_white : R.color.transparent_black);
      Drawable rippleDrawable;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ColorStateList colorStateList = ColorStateList.valueOf(rippleColor);
        float[] outerRadius = new float[8];
        Arrays.fill(outerRadius, 3f);
        RectShape shape = new RectShape();
        ShapeDrawable maskDrawable = new ShapeDrawable(shape);
        maskDrawable.getPaint().setColor(rippleColor);
        // The rectangular mask keeps the ripple inside the button's bounds.
        rippleDrawable =
            new RippleDrawable(colorStateList, null, maskDrawable);
      } else {
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(
            new int[]{android.R.attr.state_pressed}, new ColorDrawable(rippleColor));
        listDrawable.addState(
            new int[]{android.R.attr.state_focused}, new ColorDrawable(rippleColor));
        listDrawable.addState(
            new int[]{android.R.attr.state_activated}, new ColorDrawable(rippleColor));
        // The empty state set matches every state, so it must come last: a StateListDrawable uses
        // the first entry that matches.
        listDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        rippleDrawable = listDrawable;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // setBackground exists only from API 16, so older devices need the deprecated call.
        button.setBackground(rippleDrawable);
      } else {
        //noinspection deprecation
        button.setBackgroundDrawable(rippleDrawable);
      }
    }

    @Override
    protected final void dispatchClick(View v) {
      // NO_POSITION is the position of a holder whose item was removed or is awaiting layout;
      // such clicks are dropped.
      if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
        itemClickListener.onItemClick(v, getAdapterPosition());
      }
    }

    @Override
    public final boolean onLongClick(View v) {
      if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
        itemClickListener.onItemLongClick(getAdapterPosition());
        // Returning true consumes the long press, so no normal click follows it.
        return true;
      }
      return false;
    }

    public final void bind(final AppInfo app) {
      if (this.checkBox != null) {
        if (checkboxesVisible) {
          checkBox.setVisibility(View.VISIBLE);
          // The checkbox mirrors the AppInfo's selection mark, and its tint then follows the
          // checked state.
          this.checkBox.setChecked(app.isSelected());
          if (this.checkBox.isChecked()) {
            CompoundButtonCompat.setButtonTintList(this.checkBox, checkedTint);
          } else {
            if (ThemeManager.getInstance().darkTheme) {
              CompoundButtonCompat.setButtonTintList(this.checkBox, lightTint);
            } else {
              CompoundButtonCompat.setButtonTintList(this.checkBox, darkTint);
            }
          }
          // Made non-clickable so a touch on it cannot toggle it apart from the AppInfo selection.
          this.checkBox.setClickable(false);
        } else {
          checkBox.setVisibility(View.GONE);
        }
      }
      int color;
      // Apps that already have a backup get accent-coloured text; the others get plain white or
      // black text by theme.
      if (app.isBackup()) {
        color = ThemeManager.getInstance().getAccentColor();
      } else {
        if (ThemeManager.getInstance().darkTheme) {
          color = Color.WHITE;
        } else {
          color = Color.BLACK;
        }
      }
      // The row's root view must be a CardView or these casts throw ClassCastException; selected
      // rows get the translucent overlay colour, others a grey card.
      if (app.isSelected()) {
        ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(),
            ThemeManager.getInstance().darkTheme ? R.color.transparent_white
                : R.color.transparent_black));
      } else {
        if (ThemeManager.getInstance().darkTheme) {
          ((CardView) itemView).setCardBackgroundColor(
              ContextCompat.getColor(itemView.getContext(), R.color.md_grey_800));
        } else {
          ((CardView) itemView).setCardBackgroundColor(
              ContextCompat.getColor(itemView.getContext(), R.color.md_grey_400));
        }
      }
      nameView.setTextColor(color);
      sizeView.setTextColor(color);
      String nameText = app.getPackageName() + " V" + app.getVersionName();
      this.nameView.setText(nameText);

      // A missing size shows as "0 KB", followed by three spaces and the date.
      if (app.getFormattedSize() == null) {
        this.sizeView.setText("0 KB" + "   " + app.getFormattedDate());
      } else {
        this.sizeView.setText(app.getFormattedSize() + "   " +app.getFormattedDate());
      }

      // A new listener is set on each bind so it captures the AppInfo now shown in this recycled
      // row.
      this.optionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (optionClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            getAdapterPosition();
            optionClickListener.onOptionClick(v, app);
          }
        }
      });

      if (iconLoader != null) {
        // Icons are keyed by the installed file path by default, or by package name when
        // iconByPackage is set.
        if (!iconByPackage) {
          iconLoader.loadImage("installedApp:" + app.getPath(), iconView);
        } else {
          iconLoader.loadImage("app:" + app.getPackageName(), iconView);
        }
      }
    }
  }
}
