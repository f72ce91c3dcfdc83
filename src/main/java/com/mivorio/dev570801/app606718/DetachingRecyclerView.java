/*
 * A RecyclerView that, when it leaves its window, drops its adapter and recycles the item views it
 * held; the three constructors only pass their arguments on to RecyclerView.
 */
package com.mivorio.dev570801.app606718;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This runs after the superclass detach, and passing true removes and recycles the
        // existing item views.
        swapAdapter(null, true);
    }
}
