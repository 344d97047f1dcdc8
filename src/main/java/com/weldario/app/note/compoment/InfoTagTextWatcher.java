/*
 * Strips whitespace and the listed comma and bracket characters from a tag input box as the user
 * types or pastes. Only afterTextChanged does any work. It edits the Editable in place, which
 * makes the EditText call it again while it is still running.
 */
package com.weldario.app.note.compoment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 标签输入框的监听：删去标签名不能含的字符。
 * 空白（标签输入以空格分隔标签）、逗号（标签列表以“，”连接显示）、括号（标签列表项显示为“名称(数量)”，按“(”取回名称）。
 */
public class InfoTagTextWatcher implements TextWatcher {

    /**
     * Holds both ASCII and full-width forms of the comma and both brackets, because either form
     * can be typed.
     */
    private static final String ILLEGAL_CHARS = ",，()（）";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 从后往前删，删除引起的再次回调时已无可删字符
        for (int i = s.length() - 1; i >= 0; i--) {
            // A nested call started by delete may already have removed more characters, so i can
            // now be past the end of the text; skipping such indices avoids
            // StringIndexOutOfBoundsException.
            if (i >= s.length()) {
                continue;
            }
            char c = s.charAt(i);
            // For example, "a b,c" becomes "abc": going from the end, the comma at index 3 goes
            // first, then the space at index 1.
            if (Character.isWhitespace(c) || ILLEGAL_CHARS.indexOf(c) >= 0) {
                s.delete(i, i + 1);
            }
        }
    }
}
