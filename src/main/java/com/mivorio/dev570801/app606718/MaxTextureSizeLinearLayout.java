/*
 * A LinearLayout that draws once to record the largest bitmap width and height a hardware canvas
 * accepts in BitmapLimits, then switches its own drawing off.
 */
package com.mivorio.dev570801.app606718;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so drawing is turned on here to let the one
        // measuring pass run.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    // Records the maximum bitmap size of a hardware-accelerated canvas, then stops drawing
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The API-level check guards the canvas calls; a software canvas leaves the limits in
        // BitmapLimits unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (canvas.isHardwareAccelerated()) {
                BitmapLimits.maxWidth = canvas.getMaximumBitmapWidth();
                BitmapLimits.maxHeight = canvas.getMaximumBitmapHeight();
            }
        }

        // Turned off after the first draw, so later frames skip onDraw.
        setWillNotDraw(true);
    }
}
