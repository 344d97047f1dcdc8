// Stand-in for the support library's ItemTouchHelper (recyclerview-v7), which no Maven registry serves.
// It holds its Callback; a long press on an item of the attached RecyclerView, when the callback allows
// long-press drags, selects that item for dragging and drops it again where it is (no moving or swiping
// gestures are followed here): onSelectedChanged(holder, DRAG), onSelectedChanged(null, IDLE), clearView.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemTouchHelper {

    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;

    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;

    private static final int DIRECTION_FLAG_COUNT = 8;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        // A null argument is ignored here, so the helper stays attached. In the real class, null
        // detaches it. Attaching to a second RecyclerView also leaves the first one's long-press
        // listeners in place.
        if (mRecyclerView == recyclerView || recyclerView == null) {
            return;
        }
        mRecyclerView = recyclerView;
        final View.OnLongClickListener longPress = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                if (holder == null || !mCallback.isLongPressDragEnabled()
                        || (mCallback.getMovementFlags(recyclerView, holder) >> (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT)) == 0) {
                    return false;
                }
                mCallback.onSelectedChanged(holder, ACTION_STATE_DRAG);
                mCallback.onSelectedChanged(null, ACTION_STATE_IDLE);
                mCallback.clearView(recyclerView, holder);
                return true;
            }
        };
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // The real helper watches touches through an item-touch listener. This one sets each
            // item view's long-click listener, which replaces any the app set itself; on detach it
            // is cleared to null.
            recyclerView.getChildAt(i).setOnLongClickListener(longPress);
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnLongClickListener(longPress);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnLongClickListener(null);
            }
        });
    }

    public abstract static class Callback {

        /** Packs the allowed drag and swipe directions the way getMovementFlags returns them. */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return (swipeFlags | dragFlags) << (ACTION_STATE_IDLE * DIRECTION_FLAG_COUNT)
                    | swipeFlags << (ACTION_STATE_SWIPE * DIRECTION_FLAG_COUNT)
                    | dragFlags << (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        }
    }
}
