/*
 * Linear layout manager whose smooth scrolls end with the target item centered, not just brought
 * into view. smoothScrollToPosition builds a fresh scroller on each call. That scroller's fit
 * calculation returns the offset between the box center and the view center.
 */
package com.lantanor.kgspicker.kgsnavigationtabstrip;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        Context context = recyclerView.getContext();
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(context);
        centerSmoothScroller.setTargetPosition(position);
        // Starting the scroller hands control to RecyclerView, which asks calculateDtToFit for the
        // offset once the target view is laid out.
        this.startSmoothScroll(centerSmoothScroller);
    }

    private static final class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        // Scrolls so that the center of the view lines up with the center of the box.
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: a box of 0..1000 and a view of 100..300 give a box center of 500 and a view
            // center of 200, so the result is 300; snapPreference is not consulted.
            int boxCenter = (boxEnd - boxStart) / 2 + boxStart;
            int viewCenter = viewStart + (viewEnd - viewStart) / 2;
            return boxCenter - viewCenter;
        }
    }
}
