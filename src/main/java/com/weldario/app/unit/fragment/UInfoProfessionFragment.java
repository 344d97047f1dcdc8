package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseFragment;

/**
 * 个人资料编辑：职业。
 * 输入框里预先填好当前职业（参数 "content"），保存时 UserInfoEditorController 用 getProfession() 取值，可以为空。
 */
public class UInfoProfessionFragment extends BaseFragment {

    private EditText et_profession;
    private String content = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getString("content") != null) {
            content = args.getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unit_frg_uinfo_profession, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_profession = (EditText) view.findViewById(R.id.et_uinfo_profession);
        et_profession.setText(content);
        et_profession.setSelection(et_profession.getText().length());
    }

    /**
     * @return 输入的职业（去掉首尾空白）
     */
    public String getProfession() {
        if (et_profession == null) {
            return content.trim();
        }
        return et_profession.getText().toString().trim();
    }
}
