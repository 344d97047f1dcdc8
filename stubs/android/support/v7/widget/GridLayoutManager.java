// Stand-in for the support library's GridLayoutManager (recyclerview-v7), which no Maven registry serves:
// tells the stand-in RecyclerView to lay its items out in rows of spanCount equal columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        mSpanCount = spanCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }
}
