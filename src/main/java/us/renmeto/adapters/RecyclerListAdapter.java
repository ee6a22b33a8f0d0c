/*
 * Generic RecyclerView adapter that keeps its rows in a list and hands view creation and binding
 * to the subclass. items is the list shown, and getItemCount treats null as empty. Subclasses get
 * the selection listener through the package-private field.
 */
package us.renmeto.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.renmeto.holders.ClickableViewHolder;

public abstract class RecyclerListAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    public List<T> entries;
    public List<T> items = new ArrayList<>();
    ClickableViewHolder.ItemClickListener selectionListener;

    protected abstract VH createViewHolder(ViewGroup parent);

    protected abstract void bindItem(VH holder, int position);

    @Override
    public VH onCreateViewHolder(final ViewGroup parent,
                                 final int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row reports the same view type, so one holder kind serves all rows.
        return -1;
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    /**
     * The size is read before clearing so the removal notice covers every former row; for example,
     * 5 items gives rows 0 to 4.
     */
    public final void clearItems() {
        if (null != items && items.size() > 0) {
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    public final T getItem(final int position) {
        return items.get(position);
    }

    /**
     * Redraws only when the item was found and removed.
     */
    public final void removeItem(T item) {
        if (items.remove(item))
            notifyDataSetChanged();
    }

    public final void setSelectionListener(ClickableViewHolder.ItemClickListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Keeps the given list itself as items and resets entries to null.
     */
    public final void setItems(List<T> newItems) {
        this.items = newItems;
        this.entries = null;
        notifyDataSetChanged();
    }
}
