/*
 * Binds the shared text editor to the nickname layout and field; getNickname returns the trimmed
 * text.
 */
package com.weldario.app.unit.fragment;

import com.weldario.app.unit.R;

/**
 * 个人资料编辑：昵称。
 */
public class UInfoNickFragment extends UInfoTextFragment {

    public UInfoNickFragment() {
        super(R.layout.unit_frg_uinfo_nick, R.id.et_uinfo_nickname);
    }

    public String getNickname() {
        return getText();
    }
}
