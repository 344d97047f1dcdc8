// Stand-in for the support library's SimpleItemAnimator (recyclerview-v7), which no Maven registry serves.
package android.support.v7.widget;

public abstract class SimpleItemAnimator extends RecyclerView.ItemAnimator {

    /** The stand-in RecyclerView shows every change at once, with or without change animations. */
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
    }
}
