/*
 * Hosts FeedBackViewFragment in ll_frag_container. A fragment the manager has restored is reused,
 * so a recreated activity never adds a second copy. Back key presses go to onBackPressed.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.FeedBackViewFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

public class FeedBackViewActivity extends BaseFragmentActivity {

  /**
   * 查看反馈Fragment
   */
  private FeedBackViewFragment FeedBackViewFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(NightModeToggle.getCurrentSystemTheme());
    setContentView(R.layout.act_account_unit);
    initView();
  }

  private void initView() {
    // The cast assumes the container holds only this fragment type.
    this.FeedBackViewFragment = (FeedBackViewFragment) getSupportFragmentManager().findFragmentById(R.id.ll_frag_container);
    if (this.FeedBackViewFragment != null) {
      return;
    }
    this.FeedBackViewFragment = new FeedBackViewFragment();
    Bundle arguments = new Bundle();
    this.FeedBackViewFragment.setArguments(arguments);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    transaction.add(R.id.ll_frag_container, this.FeedBackViewFragment);
    transaction.commit();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    // The Back key is consumed here, so the default key handling does not also run.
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
