// Stand-in for mig35 carousellayoutmanager (not served by Maven Central): only the members this app calls, built on
// androidx LinearLayoutManager.
package com.mig35.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear list whose items are handed, after every layout and scroll, to a {@link CarouselZoomPostLayoutListener}
 * with their distance from the centre of the list (in item sizes).
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    private CarouselZoomPostLayoutListener postLayoutListener;

    /** @param orientation {@link #HORIZONTAL} or {@link #VERTICAL} */
    public CarouselLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    private void transformChildren() {
        if (postLayoutListener == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        float center = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float start = horizontal ? getDecoratedLeft(child) : getDecoratedTop(child);
            float size = horizontal ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
            if (size <= 0) {
                continue;
            }
            postLayoutListener.transformChild(child, (start + size / 2f - center) / size);
        }
    }
}
