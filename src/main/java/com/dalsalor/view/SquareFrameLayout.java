/*
 * A FrameLayout that measures itself by passing the width measure spec as the height spec too, so
 * both dimensions get the same constraint.
 */
package com.dalsalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the height with the width spec to keep the layout square
        int squareDimen = widthMeasureSpec;
        // With an exact width of 300px the height is also exact at 300px, giving 300 by 300. Under
        // an at-most width, each side is sized from the children within the same bound, so the
        // result may not be square.
        super.onMeasure(widthMeasureSpec, squareDimen);
    }
}
