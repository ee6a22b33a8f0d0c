/*
 * Draws a filled circle inside a border ring. While the view is activated, it also draws an icon
 * over the circle, tinted black on a white fill and white on any other fill. The two color setters
 * only change paints and request a redraw; onDraw reads those paints and the activated state on
 * every pass. onMeasure makes the view square when only the width is fixed.
 */
package us.renmeto.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import us.renmeto.appbackup.R;

public class BorderCircleView extends FrameLayout {
    /**
     * Ring thickness in pixels, read once from the borderWidth dimension and truncated to int.
     */
    private final int    borderWidth;

    // The Paint used to fill the circular background color of the view.
    private final Paint fillPaint;
    // The Paint used to draw the border of the circular background of the view.
    private final Paint borderPaint;
    // The icon to be drawn in the center of view when activated.
    private final Drawable icon;
    // The Paint holding the color filter chosen for the icon
    private Paint iconPaint;
    /**
     * Both tint filters are created on the first activated draw and reused after that.
     */
    private PorterDuffColorFilter whiteFilter;
    private PorterDuffColorFilter blackFilter;

    public BorderCircleView(Context context) {
        this(context, null);
    }

    public BorderCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        icon = ContextCompat.getDrawable(context, R.drawable.activated_icon);

        borderWidth = (int) getResources().getDimension(R.dimen.borderWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.BLACK);

        // This is required in order to call onDraw().
        setWillNotDraw(false);
    }

    /**
     * The color goes only to fillPaint and the view's own background is never set, so the drawn
     * circle is what shows the color.
     */
    @Override
    public void setBackgroundColor(int color) {
        fillPaint.setColor(color);

        requestLayout();
        invalidate();
    }

    public final void setBorderColor(int color) {
        borderPaint.setColor(color);

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // For example, an exact width of 48px with a height of AT_MOST 40px measures 48x40, and
        // with an UNSPECIFIED height it measures 48x48. Any other mode pair uses FrameLayout's
        // measuring.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // A width has been set and a height measurement is requested: so use the width as height.
            final int width = MeasureSpec.getSize(widthMeasureSpec);

            setMeasuredDimension(width, heightMode == MeasureSpec.AT_MOST
                    ? Math.min(width, MeasureSpec.getSize(heightMeasureSpec))
                    : width);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int circleDiameter = Math.min(canvas.getWidth(), canvas.getHeight());
        // For example, a diameter of 100 and a borderWidth of 5 give a radius of 45 and a center
        // of 50, so the circle fits the shorter side from the top-left corner.
        final int circleRadius = (circleDiameter - borderWidth * 2) / 2;
        final int circleCenter = borderWidth + circleRadius;

        canvas.drawCircle(circleCenter, circleCenter, circleRadius + borderWidth - 4.0f, borderPaint);
        canvas.drawCircle(circleCenter, circleCenter, circleRadius - 4.0f, fillPaint);

        if (isActivated()) {
            // Half the shorter side minus half the icon's intrinsic width; the same value is used
            // as both the left and the top offset.
            final int margin = circleDiameter / 2 - icon.getIntrinsicWidth() / 2;
            if (iconPaint == null) {
                iconPaint = new Paint();
                iconPaint.setAntiAlias(true);
            }

            if (whiteFilter == null || blackFilter == null) {
                blackFilter = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                whiteFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }

            // Only an exact opaque white fill selects the black filter; every other color gets
            // white.
            if (fillPaint.getColor() == Color.WHITE)
                iconPaint.setColorFilter(blackFilter);
            else
                iconPaint.setColorFilter(whiteFilter);

            icon.setBounds(margin,
                    margin,
                    margin + icon.getIntrinsicWidth(),
                    margin + icon.getIntrinsicHeight());
            // Drawable.draw does not take a Paint, so the chosen filter is copied onto the
            // drawable itself.
            icon.setColorFilter(iconPaint.getColorFilter());
            icon.draw(canvas);
        }
    }
}
