/*
 * Shows a themed screen with a title and a RecyclerView. It binds the list and the back icon into
 * public fields before handing the activity to ConstellationController.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.ConstellationController;
import com.weldario.mark.common.base.BaseActivity;

/**
 * 功能：星座运势
 */
public class ConstellationActivity extends BaseActivity {

    public RecyclerView rv_container;
    public ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // uses it.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_constellation);
        initView();
        // The controller is built last, after initView has filled rv_container and iv_back.
        baseController = new ConstellationController(this);
    }

    private void initView() {
        rv_container = (RecyclerView) findViewById(R.id.rv_container);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.title_constellation);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
