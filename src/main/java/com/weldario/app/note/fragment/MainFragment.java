/*
 * Abstract base for main-screen fragments that holds one static DataCheckConnectionNote shared by
 * all subclasses and two one-method refresh listener interfaces; every protected hook here is
 * empty, so subclasses override only the ones they need.
 */
package com.weldario.app.note.fragment;

import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.mark.common.base.BaseFragment;

public abstract class MainFragment extends BaseFragment {
    public static DataCheckConnectionNote dataConnection;
    public interface OnRefreshMemoListener {
        abstract void onRefreshPullNotify();
    }

    public interface OnRefreshListener {
        abstract void onRefreshPullNotify();
    }

    protected void setMoveDone() {

    }

    protected void clearFragment() {

    }

    protected void setEditingTopUI(Boolean hasPictureInCurrentSelected) {

    }

    protected void setOnRefreshMemoListener(OnRefreshMemoListener listener) {

    }

    protected void setOnRefreshListener(OnRefreshListener listener) {

    }

}
