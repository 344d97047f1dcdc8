/*
 * Contract for a grid password input: set, read or clear the text, show, hide or toggle it, choose
 * a PasswordType and register a change listener.
 */
package com.weldario.app.unit.view.gridpasswordview;

interface PasswordView {
    void setPasswordVisibility(boolean visible);

    void togglePasswordVisibility();

    void clearPassword();

    void setPassword(String psw);
    String getPassWord();

    void setPasswordType(PasswordType passwordType);

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);
}
