/*
 * Hosts FeedBackAddFragment in ll_frag_container. After recreation it reuses the fragment the
 * manager restored instead of adding another. The Back key goes to onBackPressed, and activity
 * results go on to the fragments that are visible.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.FeedBackAddFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

import java.util.List;

public class FeedBackAddActivity extends BaseFragmentActivity {

  /**
   * 添加反馈Fragment
   */
  private FeedBackAddFragment feedBackAddFragment;


  private FragmentManager fragmentManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(NightModeToggle.getCurrentSystemTheme());
    setContentView(R.layout.act_account_unit);
    initView();
  }

  private void initView() {
    this.feedBackAddFragment = new FeedBackAddFragment();
    Bundle arguments = new Bundle();
    this.feedBackAddFragment.setArguments(arguments);
    fragmentManager = getSupportFragmentManager();
    // When the activity is recreated, the restored fragment is kept, and the new instance with
    // empty arguments is dropped.
    Fragment existing = fragmentManager.findFragmentById(R.id.ll_frag_container);
    if (existing instanceof FeedBackAddFragment) {
      this.feedBackAddFragment = (FeedBackAddFragment) existing;
      return;
    }
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    transaction.add(R.id.ll_frag_container, this.feedBackAddFragment);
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

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only visible fragments receive the result; hidden ones are skipped.
    List<Fragment> fragments = fragmentManager.getFragments();
    for (Fragment fment : fragments) {
      if (fment.isVisible()) {
        fment.onActivityResult(requestCode, resultCode, data);
      }
    }
  }
}
