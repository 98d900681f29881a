/*
 * Callback that receives the new and old scroll offsets of a HorizontalScrollViewExt.
 */
package mx.talrilix.app.Utils;

public interface ScrollViewListener {

    void onScrollChanged(HorizontalScrollViewExt scrollView, int x, int y, int oldx, int oldy);

}
