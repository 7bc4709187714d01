/*
 * A RecyclerView that drops its adapter whenever it leaves the window; the three constructors only
 * pass their arguments through to RecyclerView.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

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

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The superclass detach runs first; passing true to swapAdapter also removes and recycles the
     * current item views, and the view shows no items until an adapter is set again.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clear the adapter so that the views it holds are marked for recycling
        swapAdapter(null, true);
    }
}
