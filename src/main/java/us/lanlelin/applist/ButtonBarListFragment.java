/*
 * Adds a bottom bar to the shared app list, with process, delete and a three-state select button,
 * plus a drag scroll bar with a letter indicator. All three buttons go to onClick, which tells
 * them apart by identity; each branch checks the adapter and the selection itself. The select
 * button's state is an Integer tag of 0, 1 or 2. Each step sets its icon and tint and changes the
 * adapter's selection, then updateSelectionCount retitles any open bar.
 */
package us.lanlelin.applist;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import us.lanlelin.utils.BackupDialogs;
import us.renmeto.appbackup.R;
import us.renmeto.util.ThemeManager;
import us.renmeto.util.ToastUtils;

/**
 * Base for app lists that have a process button, a delete button and a three-state select button.
 * Subclasses decide what the process button does through processSelectedApps.
 */
public abstract class ButtonBarListFragment extends AppListFragment implements View.OnClickListener {
	protected ImageButton selectAllButton, deleteButton;
	protected Button processButton;
	private DragScrollBar scrollBar;

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_recyclerview, container, false);
	}

	@Override
	protected void onContentViewCreated(View view, Bundle savedInstanceState) {
		super.onContentViewCreated(view, savedInstanceState);

		selectAllButton = view.findViewById(R.id.multi_check);
		// The tag starts at 0, matching the empty-box icon set below.
		selectAllButton.setTag(0);
		selectAllButton.setOnClickListener(this);

		processButton = view.findViewById(R.id.bkp);
		deleteButton = view.findViewById(R.id.delete);

		processButton.setOnClickListener(this);

		scrollBar = rootView.findViewById(R.id.dragScrollBar);
		scrollBar.setRecyclerView(recyclerView);
		scrollBar.setIndicator(new AlphabetIndicator(rootView.getContext()));
		// This runs after scrollBar is assigned, so the accent colour reaches the scroll bar as
		// well as the process button.
		applyAccentColor();

		deleteButton.setOnClickListener(this);

		// The dark theme shows white icons untinted; the light theme keeps the white box drawable
		// but tints it black.
		if (ThemeManager.getInstance().darkTheme) {
			deleteButton.setImageResource(R.drawable.ic_delete_white_24dp);
			selectAllButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
			selectAllButton.clearColorFilter();
		} else {
			deleteButton.setImageResource(R.drawable.ic_delete_black_24dp);
			selectAllButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
			selectAllButton.setColorFilter(ContextCompat.getColor(selectAllButton.getContext(), R.color.black));
		}
	}

	protected final void showRestoreLabel() {
		processButton.setText(R.string.restore);
	}

	/**
	 * processButton must already be set. The scroll bar is tinted only once it exists, so an early
	 * call tints just the button.
	 */
	protected final void applyAccentColor() {
		ViewCompat.setBackgroundTintList(processButton, ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
		if (scrollBar != null) {
			scrollBar.setHandleColor(ThemeManager.getInstance().getAccentColor());
			scrollBar.setBarColor(ThemeManager.getInstance().getAccentColor());
		}
	}

	@Override
	public void onClick(View view) {

		// Process and delete both need a non-empty selection. With no adapter the click is ignored
		// without a toast.
		if (view == processButton) {
			if (adapter == null) {
				return;
			}
			if (!adapter.hasSelection()) {
				ToastUtils.showToast(activity, R.string.no_app_selected);
				return;
			}
			processSelectedApps();
			return;
		}

		if (view == deleteButton) {
			if (adapter == null) {
				return;
			}
			if (!adapter.hasSelection()) {
				ToastUtils.showToast(activity, R.string.no_app_selected);
				return;
			}
			deleteSelected();
			return;
		}

		if (view == selectAllButton) {
			if (adapter == null) {
				return;
			}
			// Cycles through: none -> missing backups -> all -> none
			if (selectAllButton.getTag().equals(0)) {
				selectAllButton.setTag(1);
				selectAllButton.setImageResource(R.drawable.ic_indeterminate_check_box_white_24dp);
				selectAllButton.setColorFilter(ThemeManager.getInstance().getAccentColor());
				adapter.selectMissing();
				updateSelectionCount();
				return;
			}
			if (selectAllButton.getTag().equals(1)) {
				// State 2 keeps the accent tint set in state 1, since no filter is changed here.
				selectAllButton.setTag(2);
				selectAllButton.setImageResource(ThemeManager.getInstance().darkTheme ? R.drawable.ic_check_box_white_24dp
						: R.drawable.ic_check_box_white_24dp);
				adapter.selectAll();
				updateSelectionCount();
				return;
			}
			// Any other tag returns to state 0: the empty-box icon with the theme tint, and no
			// selection.
			selectAllButton.setTag(0);
			if (ThemeManager.getInstance().darkTheme) {
				selectAllButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
				selectAllButton.clearColorFilter();
			} else {
				selectAllButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
				selectAllButton.setColorFilter(ContextCompat.getColor(selectAllButton.getContext(), R.color.black));
			}
			adapter.deselectAll();
			updateSelectionCount();
		}
	}

	/**
	 * Checks the selection again for callers other than onClick. The dialog receives the full item
	 * list, not only the selected items.
	 */
	protected void deleteSelected() {

		if (adapter == null || adapter.getSelectedCount() == 0) {
			ToastUtils.showToast(activity, R.string.select_app_first);
			return;
		}
		BackupDialogs.confirmUninstall(activity, adapter.items);
	}

	/**
	 * Called from the process button only when the adapter has a selection.
	 */
	protected abstract void processSelectedApps();
}
