/*
 * Base RecyclerView view holder that routes taps and long presses on the whole row to an optional
 * ItemClickListener, along with the row's current adapter position. Subclasses set the protected
 * listener. Until they do, taps are ignored and long presses report that they were not handled.
 */
package us.renmeto.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ClickableViewHolder<T, F extends ClickableViewHolder.ItemClickListener>
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    protected F listener = null;

    public ClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }


    @Override
    public void onClick(View view) {
        dispatchClick(view);
    }

    protected void dispatchClick(View view) {
        // A row that is being removed or is not yet laid out reports NO_POSITION, and such taps
        // are dropped instead of being passed on as -1.
        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
            listener.onItemClick(view, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        return listener != null
                && getAdapterPosition() != RecyclerView.NO_POSITION
                && listener.onItemLongClick(getAdapterPosition());
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
        boolean onItemLongClick(int position);
    }
}
