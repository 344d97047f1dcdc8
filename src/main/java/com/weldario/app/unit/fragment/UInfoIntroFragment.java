package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseFragment;

/**
 * 个人资料编辑：个性签名（简介）。
 * 输入框里预先填好当前签名（参数 "content"），保存时 UserInfoEditorController 用 getIntro() 取值，可以为空。
 */
public class UInfoIntroFragment extends BaseFragment {

    private EditText et_intro;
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
        return inflater.inflate(R.layout.unit_frg_uinfo_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_intro = (EditText) view.findViewById(R.id.et_uinfo_intro);
        et_intro.setText(content);
        et_intro.setSelection(et_intro.getText().length());
    }

    /**
     * @return 输入的签名（去掉首尾空白）
     */
    public String getIntro() {
        if (et_intro == null) {
            return content.trim();
        }
        return et_intro.getText().toString().trim();
    }
}
