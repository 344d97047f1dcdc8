/*
 * Binds the shared text editor to the intro layout and its field; getIntro returns the trimmed
 * text.
 */
package com.weldario.app.unit.fragment;

import com.weldario.app.unit.R;

/**
 * 个人资料编辑：个性签名（简介），可以为空。
 */
public class UInfoIntroFragment extends UInfoTextFragment {

    public UInfoIntroFragment() {
        super(R.layout.unit_frg_uinfo_intro, R.id.et_uinfo_intro);
    }

    public String getIntro() {
        return getText();
    }
}
