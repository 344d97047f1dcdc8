package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.FeedBackFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.model.manager.HintManager;

public class FeedBackActivity extends BaseFragmentActivity {

    /**
     * 反馈Fragment
     */
    private FeedBackFragment feedBackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_account_unit);
        // 清除反馈未读数
        HintManager.cleanFeedBackUnreadNum();
        initView();
    }

    private void initView() {
        this.feedBackFragment = (FeedBackFragment) getSupportFragmentManager().findFragmentById(R.id.ll_frag_container);
        if (this.feedBackFragment != null) {
            return;
        }
        this.feedBackFragment = new FeedBackFragment();
        Bundle arguments = new Bundle();
        this.feedBackFragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.add(R.id.ll_frag_container, this.feedBackFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
}
