/*
 * Base scroll listener for lists laid out by StaggeredGridLayoutManager. onScrolled records the
 * first and last visible positions across all spans and reports the first through onScoll. When
 * scrolling stops with the last item visible, onScrollStateChanged sets isLoadingMore and calls
 * onStart then onLoadMore. The subclass supplies these callbacks and must reset the flag with
 * setLoadingMore.
 */
package com.weldario.app.note.listener;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 瀑布流列表的滚动监听：滚动时回调 onScoll(第一个可见位置)；
 * 停止滚动时若已到最后一项且未处于加载中，则标记为加载中并回调 onStart()、onLoadMore()。
 * 加载结束后由调用者 setLoadingMore(false) 允许下一次加载（没有更多数据时保持 true）。
 */
public abstract class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener implements OnLoadMoreListener {

    private boolean isLoadingMore = false;
    private int firstVisibleItemPosition = 0;
    /**
     * Starts at NO_POSITION (-1), so load-more cannot fire before the first onScrolled has
     * recorded a position.
     */
    private int lastVisibleItemPosition = RecyclerView.NO_POSITION;

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.isLoadingMore = loadingMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With any other layout manager the stored positions keep their last values and onScoll
        // gets the stale first position.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            int first = RecyclerView.NO_POSITION;
            for (int position : manager.findFirstVisibleItemPositions(null)) {
                // Takes the smallest real position over all spans, skipping NO_POSITION from empty
                // spans; for example spans reporting [5, 3] give 3.
                if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
                    first = position;
                }
            }
            int last = RecyclerView.NO_POSITION;
            for (int position : manager.findLastVisibleItemPositions(null)) {
                // Takes the largest position; NO_POSITION (-1) never wins, so for example [8, 9]
                // gives 9.
                if (position > last) {
                    last = position;
                }
            }
            firstVisibleItemPosition = first == RecyclerView.NO_POSITION ? 0 : first;
            lastVisibleItemPosition = last;
        }
        onScoll(firstVisibleItemPosition);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || newState != RecyclerView.SCROLL_STATE_IDLE || isLoadingMore) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        // The last item is visible when its index reaches totalItemCount - 1; with 10 items, a
        // last position of 9 starts loading, 8 does not. An empty list never loads.
        if (totalItemCount > 0 && lastVisibleItemPosition >= totalItemCount - 1) {
            // 先置为加载中：onStart() 会滚动到列表尾，再次回调到这里
            isLoadingMore = true;
            onStart();
            onLoadMore();
        }
    }
}
