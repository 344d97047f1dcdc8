package com.weldario.app.unit.view.gridpasswordview;

/**
 * 要显示的密码类型
 */

public enum PasswordType {
    /**
     * The constant chosen here is passed to PasswordView.setPasswordType.
     */
    NUMBER,//纯数字
    TEXT, //数字字母
    TEXTVISIBLE, //文本中的密码全都可见
    TEXTWEB //网络密码
}
