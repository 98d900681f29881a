// Stand-in for mig35 carousellayoutmanager (not served by Maven Central): only the members this app calls.
package com.mig35.carousellayoutmanager;

import android.view.View;

/** Shrinks the items of a {@link CarouselLayoutManager} the farther they lie from its centre. */
public class CarouselZoomPostLayoutListener {

    private static final float MIN_SCALE = 0.7f;

    /** @param offsetFromCenter distance of the item's centre from the list's centre, in item sizes */
    public void transformChild(View child, float offsetFromCenter) {
        float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, Math.abs(offsetFromCenter));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
