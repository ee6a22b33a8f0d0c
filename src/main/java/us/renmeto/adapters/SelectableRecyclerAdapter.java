/*
 * Narrows RecyclerListAdapter to clickable holders that bind items of type T and report clicks to
 * a listener of type H.
 */
package us.renmeto.adapters;

import us.renmeto.holders.ClickableViewHolder;

public abstract class SelectableRecyclerAdapter <
        VH extends ClickableViewHolder<T, H>,
        T,
        H extends ClickableViewHolder.ItemClickListener> extends RecyclerListAdapter<VH, T> {
}
