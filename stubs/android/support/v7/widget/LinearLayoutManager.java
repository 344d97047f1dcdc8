// Stand-in for the support library's LinearLayoutManager (recyclerview-v7), which no Maven registry serves:
// tells the stand-in RecyclerView to stack its items in one column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    private final int mOrientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** Only VERTICAL, not reversed, is laid out here (the app uses no other). */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }
}
