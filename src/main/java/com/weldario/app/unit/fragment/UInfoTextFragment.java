/*
 * Base for one-field profile editors. Each subclass passes a layout id and an edit field id.
 * onCreate keeps the incoming content, onViewCreated fills the field with it and puts the cursor
 * at the end, and getText returns the trimmed value.
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldario.mark.common.base.BaseFragment;

/**
 * 个人资料编辑里的一项文字（昵称、签名、职业）。
 * 输入框里预先填好当前的值（参数 "content"），保存时 UserInfoEditorController 从子类取值。
 */
public abstract class UInfoTextFragment extends BaseFragment {

    private final int layoutId;
    private final int editId;
    private EditText editText;
    /**
     * Starts empty so a missing argument or a null content value still fills the field with empty
     * text.
     */
    private String content = "";

    protected UInfoTextFragment(int layoutId, int editId) {
        this.layoutId = layoutId;
        this.editId = editId;
    }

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
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (EditText) view.findViewById(editId);
        editText.setText(content);
        editText.setSelection(editText.getText().length());
    }

    /**
     * @return 输入的文字（去掉首尾空白）
     */
    protected String getText() {
        // Before the view exists there is no field to read, so the incoming content is returned
        // instead, also trimmed.
        if (editText == null) {
            return content.trim();
        }
        return editText.getText().toString().trim();
    }
}
