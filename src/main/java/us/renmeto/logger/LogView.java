/*
 * A TextView subclass that adds no behavior; both constructors take an AttributeSet, which is what
 * layout inflation passes.
 */
package us.renmeto.logger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LogView extends TextView {

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
