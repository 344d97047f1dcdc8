/*
 * Binds the shared text editor to the profession layout and field; getProfession returns the
 * trimmed text.
 */
package com.weldario.app.unit.fragment;

import com.weldario.app.unit.R;

/**
 * 个人资料编辑：职业，可以为空。
 */
public class UInfoProfessionFragment extends UInfoTextFragment {

    public UInfoProfessionFragment() {
        super(R.layout.unit_frg_uinfo_profession, R.id.et_uinfo_profession);
    }

    public String getProfession() {
        return getText();
    }
}
