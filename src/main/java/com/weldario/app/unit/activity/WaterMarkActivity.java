/*
 * Edits a watermark setting: an on/off switch, free text, and a style picked from a two-column
 * grid. onCreate sets things up in a fixed order: view lookup, then stored values from
 * SettingManager, then grid items parsed from the JSON in WaterMarkModel, and last the adapter,
 * which needs those items. All user choices go into one pending SettingInfo. That object is
 * written back only by saveWaterMark, which runs from the back icon and the back key. The
 * visibility of the options panel, not the checkbox, is the on/off state that gets saved.
 */
package com.weldario.app.unit.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.adapter.WaterMarkAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.entity.WaterMarkModel;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.SettingManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterMarkActivity extends BaseActivity {
    private CheckBox cb_open_water_mark;
    private LinearLayout ll_open_water_mark;
    private EditText et_water_mark;
    private RecyclerView rv_water_mark;
    private String waterMarkText;
    private ArrayList<WaterMarkModel> modelArrayList;
    private WaterMarkAdapter waterMarkAdapter;
    private Dialog myDialog;

    /**
     * Holds unsaved choices; it is created fresh on each onCreate and filled only as the user acts
     * or as stored values are re-selected.
     */
    private SettingInfo settingInfo;
    private SettingManager settingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_water_mark);
        settingInfo = new SettingInfo();
        settingManager = SettingManager.getInstance("");
        modelArrayList = new ArrayList<WaterMarkModel>();
        // initView must run before initData, because initData writes into the views it looks up.
        initView();
        initData();
        initItemData(WaterMarkModel.WATER_MARK_ITEM_JSON, modelArrayList);
        initRecycle();

    }

    private void initRecycle() {
        // Two columns with vertical scrolling turned off, so the grid shows every item at full
        // height inside the page layout.
        NoScrollLayoutManager mLayoutManager = new NoScrollLayoutManager(this, 2);
        waterMarkAdapter = new WaterMarkAdapter(this);
        waterMarkAdapter.setList(modelArrayList);
        rv_water_mark.setHasFixedSize(true);
        rv_water_mark.setLayoutManager(mLayoutManager);
        rv_water_mark.setAdapter(waterMarkAdapter);
        // The stored style is re-applied only after the adapter exists, because clickWaterMarkItem
        // calls into it. This also copies that style into settingInfo, so it survives the save.
        clickWaterMarkItem(settingManager.getWaterMarkStyle());
        waterMarkAdapter.setOnItemListener(new WaterMarkAdapter.ItemListener() {
            @Override
            public void onClick(View view, String tag) {
                clickWaterMarkItem(tag);
            }
        });
    }

    /**
     * Expects an object with a "data" array of objects carrying an optional "tag" string and
     * "icon" int. A missing key leaves that model field at its default, and a missing "data"
     * leaves the list empty. A JSON error shows a toast and keeps any items already added.
     */
    private void initItemData(String parserData, ArrayList<WaterMarkModel> list) {
        try {
            JSONObject jsonObject = new JSONObject(parserData);
            if (jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    WaterMarkModel model = new WaterMarkModel();
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    if (obj.has("tag")) {
                        model.tag = (String) obj.get("tag");
                    }
                    if (obj.has("icon")) {
                        model.icon = obj.getInt("icon");
                    }
                    list.add(model);
                }

            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "json parse error");
        }
    }


    /**
     * Grid manager that never scrolls vertically while isScrollEnabled is false, which is its
     * starting value.
     */
    public class NoScrollLayoutManager extends GridLayoutManager {

        private boolean isScrollEnabled = false;

        public NoScrollLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }

    }

    /**
     * Only tags "1" and "2" are acted on: each marks the adapter selection and records the style.
     * Any other tag leaves both unchanged.
     */
    private void clickWaterMarkItem(String tag) {
        switch (tag) {
            case "1":
                waterMarkAdapter.setSelectPosition("1");
                settingInfo.waterMarkStyle = "1";
                break;
            case "2":
                waterMarkAdapter.setSelectPosition("2");
                settingInfo.waterMarkStyle = "2";
                break;
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is saved before finishing, so leaving by the icon keeps the edits.
                saveWaterMark();
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.open_water_mark_title));
        cb_open_water_mark = (CheckBox) findViewById(R.id.cb_open_water_mark);
        ll_open_water_mark = (LinearLayout) findViewById(R.id.ll_open_water_mark);
        et_water_mark = (EditText) findViewById(R.id.et_water_mark);
        rv_water_mark = (RecyclerView) findViewById(R.id.rv_water_mark);
    }

    private void initData() {
        waterMarkText = settingManager.getWaterMarkText();
        String waterMarkStatus = settingManager.getWaterMarkStatus();
        et_water_mark.setText(waterMarkText);
        // Puts the cursor after the restored text. This relies on getWaterMarkText returning
        // non-null.
        et_water_mark.setSelection(waterMarkText.length());
        // Only status "1" checks the box and reveals the panel; any other value leaves both as the
        // layout defines them.
        if ("1".equals(waterMarkStatus)) {
            cb_open_water_mark.setChecked(true);
            ll_open_water_mark.setVisibility(View.VISIBLE);
        }
        // The listener is attached after the restored check, so restoring "on" does not pop the
        // tip dialog. Checking defers the panel to the dialog's close button, while unchecking
        // hides it at once.
        cb_open_water_mark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showTipDialog();
                } else {
                    ll_open_water_mark.setVisibility(View.GONE);
                    settingInfo.waterMarkStatus = "0";
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key saves too, then still passes the event to super, which carries out the
            // normal back action.
            saveWaterMark();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch. Its close text is therefore
     * the only way out, and that is where the panel is shown and the status set to "1".
     */
    private void showTipDialog() {
        myDialog = new Dialog(this, R.style.sharedialog);
        View dialog_save_story_share = LayoutInflater.from(this).inflate(R.layout.dialog_water_mark_tip, null);
        TextView tv_close = (TextView) dialog_save_story_share.findViewById(R.id.tv_close);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_open_water_mark.setVisibility(View.VISIBLE);
                settingInfo.waterMarkStatus = "1";
                dismissTipDialog();
            }
        });
        myDialog.setContentView(dialog_save_story_share);
        myDialog.getWindow().setGravity(Gravity.CENTER);
        myDialog.show();
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissTipDialog() {
        // The null check lets this run safely when no dialog exists. Clearing the field afterwards
        // marks it as gone.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
            myDialog = null;
        }
    }

    /**
     * The text is saved in both branches; only the status differs, taken from panel visibility.
     * For example, ticking the box and closing the tip leaves the panel visible, so "1" is stored;
     * unticking hides it, so "0" is stored.
     */
    private void saveWaterMark() {
        if (ll_open_water_mark.getVisibility() == View.VISIBLE) {
            settingInfo.waterMarkText = et_water_mark.getText().toString();
            settingInfo.waterMarkStatus = "1";
            SettingManager.getInstance("").setWaterMarkSetting(settingInfo);
        } else {
            settingInfo.waterMarkText = et_water_mark.getText().toString();
            settingInfo.waterMarkStatus = "0";
            SettingManager.getInstance("").setWaterMarkSetting(settingInfo);
        }
    }
}
