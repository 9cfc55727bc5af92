/*
 * Measures a match-parent scrolling child beside an AppBarLayout so it can use the height the app
 * bar frees when it collapses. It handles only children whose height is MATCH_PARENT and that
 * depend on an AppBarLayout that is already laid out. It returns false in every other case, so
 * CoordinatorLayout measures the child itself.
 */
package com.seldarel.dazzcam.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public FixedScrollingViewBehavior() {
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the first AppBarLayout in the list, or null when there is none.
     */
    private static AppBarLayout findAppBarLayout(List<View> views) {
        int size = views.size();

        for(int i = 0; i < size; ++i) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout)view;
            }
        }

        return null;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // -1 is MATCH_PARENT; other heights keep the default measurement.
        if (child.getLayoutParams().height == -1) {
            List<View> dependencies = parent.getDependencies(child);
            if (dependencies.isEmpty()) {
                return false;
            } else {
                AppBarLayout appBarLayout = findAppBarLayout(dependencies);
                // The app bar must be laid out so its measured height and scroll range are valid.
                if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {
                    if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                        ViewCompat.setFitsSystemWindows(child, true);
                    }

                    int availableHeight = appBarLayout.getTotalScrollRange();
                    // With parent 1000, app bar 200, scroll range 150 and heightUsed 0, the child
                    // gets 1000 - 200 + min(150, 1000) = 950.
                    int height = parent.getHeight() - appBarLayout.getMeasuredHeight() + Math.min(availableHeight, parent.getHeight() - heightUsed);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                    parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);
                    // Returning true tells CoordinatorLayout this child has been measured.
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }
}
