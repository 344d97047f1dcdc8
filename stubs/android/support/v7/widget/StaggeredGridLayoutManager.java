// Stand-in for the support library's StaggeredGridLayoutManager (recyclerview-v7), which no Maven registry
// serves: tells the stand-in RecyclerView to put each item under the shortest of spanCount columns.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    private final int mSpanCount;
    private final int mOrientation;

    /** Only VERTICAL is laid out here (the app uses no other). */
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        mSpanCount = spanCount;
        mOrientation = orientation;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    /** Scrolls so that the item at {@code position} shows {@code offset} pixels below the top. */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPositionWithOffset(position, offset, false);
        }
    }

    /** For each column, the position of its first item in the visible area (NO_POSITION if none). */
    public int[] findFirstVisibleItemPositions(int[] into) {
        return copy(mRecyclerView == null ? null : mRecyclerView.findVisiblePositions(false, mSpanCount), into);
    }

    /** For each column, the position of its last item in the visible area (NO_POSITION if none). */
    public int[] findLastVisibleItemPositions(int[] into) {
        return copy(mRecyclerView == null ? null : mRecyclerView.findVisiblePositions(true, mSpanCount), into);
    }

    private int[] copy(int[] found, int[] into) {
        if (into == null) {
            into = new int[mSpanCount];
        } else if (into.length < mSpanCount) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count."
                    + " Expected:" + mSpanCount + ", array size:" + into.length);
        }
        for (int i = 0; i < mSpanCount; i++) {
            into[i] = found == null ? RecyclerView.NO_POSITION : found[i];
        }
        return into;
    }
}
