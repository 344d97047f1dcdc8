// Stand-in for the support library's RecyclerView (recyclerview-v7), which no Maven registry serves.
// A plain ViewGroup: on setAdapter and on every notify* it asks the adapter for one holder per item
// (onCreateViewHolder with the item's view type, then onBindViewHolder) and adds the item views in order,
// reusing the holders it had before by view type. It lays them out as a list, a grid or a staggered grid,
// after its LayoutManager; it runs no animations and scrolls only when told to (smoothScrollToPosition,
// StaggeredGridLayoutManager.scrollToPositionWithOffset), at its next layout like the real one.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final int INVALID_TYPE = -1;

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();
    private final List<OnChildAttachStateChangeListener> mChildAttachListeners =
            new ArrayList<OnChildAttachStateChangeListener>();
    private int mContentHeight;
    private int mPendingPosition = NO_POSITION;
    private int mPendingOffset;
    private boolean mPendingSmooth;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Only an optimisation hint in the real widget; here every change measures the items anew. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
        }
        scrollTo(0, 0);
        rebuild();
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        mChildAttachListeners.add(listener);
    }

    /** The holder whose item view is {@code child}, or null. */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    /** Scrolls so that the item at {@code position} comes to the top, as far as the content allows. */
    public void smoothScrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0, true);
    }

    /** Scrolls at the next layout (now if the items are laid out) and tells the scroll listeners. */
    void scrollToPositionWithOffset(int position, int offset, boolean smooth) {
        mPendingPosition = position;
        mPendingOffset = offset;
        mPendingSmooth = smooth;
        if (isLayoutRequested() || !isLaidOut()) {
            requestLayout();
        } else {
            applyPendingScroll();
        }
    }

    private void applyPendingScroll() {
        int position = mPendingPosition;
        mPendingPosition = NO_POSITION;
        if (mHolders.isEmpty() || mLayout == null || !mLayout.canScrollVertically()) {
            return;
        }
        // In the library a smooth scroll moves over several frames; here it jumps in one step,
        // with a single onScrolled call between SETTLING and IDLE.
        if (mPendingSmooth) {
            dispatchScrollState(SCROLL_STATE_SETTLING);
        }
        int index = Math.max(0, Math.min(position, mHolders.size() - 1));
        View child = mHolders.get(index).itemView;
        int visible = getHeight() - getPaddingTop() - getPaddingBottom();
        int max = Math.max(0, mContentHeight - visible);
        int target = Math.max(0, Math.min(child.getTop() - getPaddingTop() - mPendingOffset, max));
        int dy = target - getScrollY();
        scrollTo(0, target);
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
            listener.onScrolled(this, 0, dy);
        }
        if (mPendingSmooth) {
            dispatchScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void dispatchScrollState(int state) {
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    /** Positions of the items that show in the visible area, first or last, one per column. */
    int[] findVisiblePositions(boolean last, int columns) {
        int[] out = new int[columns];
        for (int i = 0; i < columns; i++) {
            out[i] = NO_POSITION;
        }
        int top = getScrollY();
        int bottom = top + getHeight();
        for (int pos = 0; pos < mHolders.size(); pos++) {
            View v = mHolders.get(pos).itemView;
            if (v.getVisibility() == GONE || v.getBottom() <= top || v.getTop() >= bottom) {
                continue;
            }
            int column = columns == 1 ? 0 : ((LayoutParams) v.getLayoutParams()).mColumn;
            if (last || out[column] == NO_POSITION) {
                out[column] = pos;
            }
        }
        return out;
    }

    int getItemCountInternal() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    // ---- building the item views ----

    @SuppressWarnings("unchecked")
    void rebuild() {
        // Unlike the library's RecyclerView, which binds only the views that fit on screen, this
        // version creates and binds a holder for every item and adds all of them as children, so
        // getChildCount equals the adapter's item count and getChildAt(i) is item i.
        SparseArray<List<ViewHolder>> scrap = new SparseArray<List<ViewHolder>>();
        for (ViewHolder holder : mHolders) {
            holder.mPosition = NO_POSITION;
            List<ViewHolder> list = scrap.get(holder.mItemViewType);
            if (list == null) {
                list = new ArrayList<ViewHolder>();
                scrap.put(holder.mItemViewType, list);
            }
            list.add(holder);
        }
        mHolders.clear();
        removeAllViews();
        int count = getItemCountInternal();
        for (int pos = 0; pos < count; pos++) {
            int type = mAdapter.getItemViewType(pos);
            List<ViewHolder> list = scrap.get(type);
            ViewHolder holder = list != null && !list.isEmpty() ? list.remove(list.size() - 1) : null;
            if (holder == null) {
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
            }
            holder.mPosition = pos;
            mHolders.add(holder);
            mAdapter.onBindViewHolder(holder, pos);
            addView(holder.itemView);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        // The library updates only the changed item, but here a position outside the built
        // holders, or a change in view type, rebuilds the whole list.
        if (position < 0 || position >= mHolders.size() || position >= getItemCountInternal()) {
            rebuild();
            return;
        }
        ViewHolder holder = mHolders.get(position);
        if (holder.mItemViewType != mAdapter.getItemViewType(position)) {
            rebuild();
            return;
        }
        mAdapter.onBindViewHolder(holder, position);
        requestLayout();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        for (OnChildAttachStateChangeListener listener : mChildAttachListeners) {
            listener.onChildViewAttachedToWindow(child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        for (OnChildAttachStateChangeListener listener : mChildAttachListeners) {
            listener.onChildViewDetachedFromWindow(child);
        }
    }

    // ---- layout: a list (one column), a grid (rows of spanCount) or a staggered grid (shortest column first) ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int columns = mLayout == null ? 1 : Math.max(1, mLayout.getSpanCount());
        boolean staggered = mLayout instanceof StaggeredGridLayoutManager;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int columnWidth = inner / columns;
        int[] columnBottom = new int[columns];
        int rowTop = 0;
        int rowBottom = 0;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int hMargins = lp.leftMargin + lp.rightMargin;
            int vMargins = lp.topMargin + lp.bottomMargin;
            child.measure(
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), hMargins, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), vMargins, lp.height));
            int height = child.getMeasuredHeight() + vMargins;
            int column;
            int top;
            if (staggered) {
                column = 0;
                for (int c = 1; c < columns; c++) {
                    if (columnBottom[c] < columnBottom[column]) {
                        column = c;
                    }
                }
                top = columnBottom[column];
                columnBottom[column] = top + height;
            } else {
                column = index % columns;
                if (column == 0) {
                    rowTop = rowBottom;
                }
                top = rowTop;
                rowBottom = Math.max(rowBottom, top + height);
            }
            lp.mColumn = column;
            lp.mLeft = getPaddingLeft() + column * columnWidth + lp.leftMargin;
            lp.mTop = getPaddingTop() + top + lp.topMargin;
            index++;
        }
        int content = rowBottom;
        for (int bottom : columnBottom) {
            content = Math.max(content, bottom);
        }
        mContentHeight = content;
        int wanted = content + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wanted, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.mLeft, lp.mTop, lp.mLeft + child.getMeasuredWidth(), lp.mTop + child.getMeasuredHeight());
        }
        if (mPendingPosition != NO_POSITION) {
            applyPendingScroll();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mContentHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        int mLeft;
        int mTop;
        int mColumn;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    // ---- the nested types the app uses ----

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> mRecyclerViews = new ArrayList<RecyclerView>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<RecyclerView>(mRecyclerViews)) {
                rv.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView rv : new ArrayList<RecyclerView>(mRecyclerViews)) {
                rv.rebind(position);
            }
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            // The library applies inserts, removals and moves item by item with animations, but
            // here each of them rebuilds the whole list at once.
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType = INVALID_TYPE;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            // The adapter position and the layout position are the same value here; in the library
            // they can differ while updates are still pending.
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public boolean canScrollVertically() {
            return false;
        }

        /** Number of items of the adapter of the RecyclerView this manager lays out. */
        public int getItemCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getItemCountInternal();
        }

        /** Number of item views currently attached. */
        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getChildCount();
        }

        int getSpanCount() {
            return 1;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnChildAttachStateChangeListener {
        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }

    /** Changes show at once here: no animator runs. */
    public abstract static class ItemAnimator {
    }
}
