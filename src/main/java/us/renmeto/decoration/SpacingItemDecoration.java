/*
 * Adds the same inset on all four sides of every RecyclerView item, so two neighbouring items end
 * up separated by twice the value: a spacing of 8 puts 16 pixels between them.
 */
package us.renmeto.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
	private int spacing;

	public SpacingItemDecoration(final int spacing)
	{
		this.spacing = spacing;
	}

	/**
	 * The RecyclerView calls this for each child during layout, and the values written into rect
	 * become that child's insets in pixels.
	 */
	@Override public final void getItemOffsets(final android.graphics.Rect rect, final View view, final RecyclerView parent, final RecyclerView.State state)
	{
		rect.left = spacing;
		rect.right = spacing;
		rect.bottom = spacing;
		rect.top = spacing;
	}

	/**
	 * Sets the spacing to 1.
	 */
	public final void reset()
	{
		spacing = 1;
	}
}
