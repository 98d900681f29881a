/*
 * Extends a horizontal scroll view so that each change of its scroll position goes to one optional
 * listener. The view passes itself to the listener along with the new and old offsets. The three
 * constructors allow building it in code or inflating it from XML, with or without a default
 * style.
 */
package mx.talrilix.app.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll change to its ScrollViewListener.
 */
public class HorizontalScrollViewExt extends HorizontalScrollView {

    /**
     * Only one listener is held. Setting another replaces it, and setting null stops the reports.
     */
    private ScrollViewListener scrollViewListener;

    public HorizontalScrollViewExt(Context context) {
        super(context);
    }

    public HorizontalScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, the view still scrolls normally and nothing is reported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
