// Stand-in for daimajia SwipeLayout 1.2.0: the served library is built against the old android.support.v4 classes
// (ViewDragHelper, ViewCompat), which this AndroidX build lacks, and the old support AARs can't be added beside AndroidX
// (aapt refuses their font attrs, defined by AndroidX core in another format). Only the members this app calls: the
// constructors for XML inflation and setSwipeEnabled. A FrameLayout whose last child (the surface) covers the first (the
// bottom view, kept at the right edge): a horizontal drag to the left, while swipe is enabled, slides the surface aside
// to show the bottom view, a drag to the right closes it; a tap that is no drag closes an open row, or else clicks the
// list row, as the library does. The pom leaves the served swipelayout out for this class.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private boolean swipeEnabled = true;
    private final int touchSlop;
    private float downX, downY, startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int bottomWidth() {
        return getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        View under = getChildAt(0);
        int end = right - left - getPaddingRight();
        under.layout(end - under.getMeasuredWidth(), under.getTop(), end, under.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) return super.onTouchEvent(event);
        track(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragging) tap();
        return true;
    }

    private void track(MotionEvent event) {
        if (getChildCount() < 2) return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = surface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && swipeEnabled && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) surface().setTranslationX(Math.max(-bottomWidth(), Math.min(0, startOffset + dx)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The surface settles open or closed, whichever side of half-way it was let go.
                if (dragging) surface().setTranslationX(surface().getTranslationX() < -bottomWidth() / 2f ? -bottomWidth() : 0);
                break;
            default:
                break;
        }
    }

    private void tap() {
        if (surface().getTranslationX() != 0) {
            surface().setTranslationX(0);
        } else if (getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) getParent();
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) list.performItemClick(this, position, list.getItemIdAtPosition(position));
        } else {
            performClick();
        }
    }
}
