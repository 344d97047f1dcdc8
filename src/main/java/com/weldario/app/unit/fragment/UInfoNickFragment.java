package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseFragment;

/**
 * 个人资料编辑：昵称。
 * 输入框里预先填好当前昵称（参数 "content"），保存时 UserInfoEditorController 用 getNickname() 取值。
 */
public class UInfoNickFragment extends BaseFragment {

    private EditText et_nickname;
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
        return inflater.inflate(R.layout.unit_frg_uinfo_nick, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_nickname = (EditText) view.findViewById(R.id.et_uinfo_nickname);
        et_nickname.setText(content);
        et_nickname.setSelection(et_nickname.getText().length());
    }

    /**
     * @return 输入的昵称（去掉首尾空白）
     */
    public String getNickname() {
        if (et_nickname == null) {
            return content.trim();
        }
        return et_nickname.getText().toString().trim();
    }
}
