package app.core.base.callbacks;

/**
 * What a fast-scroll list asks its screen: how many items it holds, and what it tells the screen
 * as it scrolls (the summed scroll offset in px, and scroll state changes).
 */
public abstract class FastScrollCallback {

    public abstract int getDataCount();

    public int getItemCount() {
        return getDataCount();
    }

    public abstract void onScrollOffsetChanged(int heightAtPosition);

    public void onScrollPositionChanged(int position) {
    }

    public void onScrollStateChanged(int value) {
        onScrollPositionChanged(value);
    }
}
