// Stand-in for the unavailable fast scroll bar library: a thin bar beside a RecyclerView whose
// handle follows the list's scroll position. Touching or dragging the bar scrolls the list to
// the matching item and, when the adapter implements INameableAdapter and an indicator is set,
// shows that item's letter in the indicator beside the bar. It has no fading, animation or
// XML attributes.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Fast scroll bar for a RecyclerView. The indicator is drawn to the left of the bar, over the
 * list, so the bar lets its parent draw children outside their bounds.
 */
public class DragScrollBar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            invalidate();
        }
    };
    private RecyclerView recyclerView;
    private AlphabetIndicator indicator;
    private int barColor = Color.GRAY;
    private float indicatorY;

    /**
     * Creates the bar from code.
     */
    public DragScrollBar(Context context) {
        this(context, null);
    }

    /**
     * Creates the bar from layout XML.
     */
    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(withAlpha(Color.GRAY));
        handlePaint.setColor(Color.GRAY);
    }

    /**
     * Binds the list whose scroll position the bar shows and changes.
     */
    public DragScrollBar setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null)
            this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        if (recyclerView != null)
            recyclerView.addOnScrollListener(scrollListener);
        invalidate();
        return this;
    }

    /**
     * Sets the indicator shown while dragging.
     */
    public DragScrollBar setIndicator(AlphabetIndicator indicator) {
        this.indicator = indicator;
        if (indicator != null)
            indicator.setColor(barColor);
        return this;
    }

    /**
     * Sets the handle colour.
     */
    public DragScrollBar setHandleColor(int color) {
        handlePaint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * Sets the bar colour (drawn translucent) and the indicator colour.
     */
    public DragScrollBar setBarColor(int color) {
        barColor = color;
        barPaint.setColor(withAlpha(color));
        if (indicator != null)
            indicator.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup)
            ((ViewGroup) parent).setClipChildren(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float inset = width / 4;
        canvas.drawRect(inset, 0, width - inset, getHeight(), barPaint);
        if (recyclerView == null)
            return;
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        if (range > extent && extent > 0) {
            float height = getHeight();
            float handle = Math.min(height, Math.max(48 * density, height * extent / range));
            float top = (height - handle) * recyclerView.computeVerticalScrollOffset() / (range - extent);
            top = Math.max(0, Math.min(height - handle, top));
            canvas.drawRect(0, top, width, top + handle, handlePaint);
        }
        if (indicator != null && indicator.getVisibility() == VISIBLE) {
            float top = Math.max(0, Math.min(getHeight() - indicator.getHeight(), indicatorY - indicator.getHeight() / 2f));
            canvas.save();
            canvas.translate(-indicator.getWidth() - 8 * density, top);
            indicator.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indicator != null)
                    indicator.setVisibility(GONE);
                redraw();
                return true;
            default:
                return false;
        }
    }

    /**
     * Scrolls the list to the item matching this height on the bar, and updates the indicator.
     */
    private void dragTo(float y) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0 || getHeight() == 0)
            return;
        float fraction = Math.max(0, Math.min(1, y / getHeight()));
        int position = Math.min(count - 1, (int) (fraction * count));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager)
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        else
            recyclerView.scrollToPosition(position);
        if (indicator != null && adapter instanceof INameableAdapter) {
            indicator.setText(String.valueOf(((INameableAdapter) adapter).getCharacterForElement(position)));
            indicator.setVisibility(VISIBLE);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            indicator.measure(unspecified, unspecified);
            indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
            indicatorY = y;
        }
        redraw();
    }

    /**
     * Redraws the bar and the part of the parent the indicator is drawn over.
     */
    private void redraw() {
        invalidate();
        if (getParent() instanceof View)
            ((View) getParent()).invalidate();
    }

    private static int withAlpha(int color) {
        return (color & 0x00FFFFFF) | 0x40000000;
    }
}
