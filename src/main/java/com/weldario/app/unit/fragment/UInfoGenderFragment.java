/*
 * Edits the gender field with three mutually exclusive rows. onCreate turns the incoming text into
 * selectedId, and onViewCreated wires the rows and draws the tick. Each click sets selectedId to
 * the clicked row and redraws. getGender turns selectedId back into display text.
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseFragment;

/**
 * 个人资料编辑：性别。
 * 男 / 女 / 保密 三选一，当前性别（参数 "content"）先打勾；保存时 UserInfoEditorController 用 getGender() 取所选的文字。
 */
public class UInfoGenderFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_gender_male;
    private TextView tv_gender_female;
    private TextView tv_gender_secret;
    /**
     * Holds the view id of the ticked row rather than an index, so it compares directly with
     * getId() and R.id values.
     */
    private int selectedId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = null;
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
        }
        // Any text other than the male or female string, including null or the secret text,
        // selects the secret row.
        if (getString(R.string.gender_male).equals(content)) {
            selectedId = R.id.tv_gender_male;
        } else if (getString(R.string.gender_female).equals(content)) {
            selectedId = R.id.tv_gender_female;
        } else {
            selectedId = R.id.tv_gender_secret;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unit_frg_uinfo_gender, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_gender_male = (TextView) view.findViewById(R.id.tv_gender_male);
        tv_gender_female = (TextView) view.findViewById(R.id.tv_gender_female);
        tv_gender_secret = (TextView) view.findViewById(R.id.tv_gender_secret);
        tv_gender_male.setOnClickListener(this);
        tv_gender_female.setOnClickListener(this);
        tv_gender_secret.setOnClickListener(this);
        showSelected();
    }

    @Override
    public void onClick(View v) {
        selectedId = v.getId();
        showSelected();
    }

    /**
     * 所选的一项右边打勾，其余不打勾
     */
    private void showSelected() {
        TextView[] items = {tv_gender_male, tv_gender_female, tv_gender_secret};
        for (TextView item : items) {
            // A drawable id of 0 clears the right-hand icon, so only the row whose id equals
            // selectedId shows the tick.
            int check = item.getId() == selectedId ? R.mipmap.pic_icon_selected : 0;
            item.setCompoundDrawablesWithIntrinsicBounds(0, 0, check, 0);
        }
    }

    /**
     * @return 所选性别的文字：男、女或保密
     */
    public String getGender() {
        // Reads only selectedId, so before any click it returns the choice made in onCreate.
        if (selectedId == R.id.tv_gender_male) {
            return getString(R.string.gender_male);
        } else if (selectedId == R.id.tv_gender_female) {
            return getString(R.string.gender_female);
        }
        // Every id other than the male and female rows maps to the secret text, matching the
        // fallback in onCreate.
        return getString(R.string.keep_the_secret);
    }
}
