/*
 * Declares three listener callbacks; only onScoll receives a value, an int.
 */
package com.weldario.app.note.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
    
    void onStart();

    void onScoll(int future);
}
