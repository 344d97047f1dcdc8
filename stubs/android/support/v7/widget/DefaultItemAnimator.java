// Stand-in for the support library's DefaultItemAnimator (recyclerview-v7), which no Maven registry serves.
// The stand-in RecyclerView runs no animations.
package android.support.v7.widget;

public class DefaultItemAnimator extends SimpleItemAnimator {
}
