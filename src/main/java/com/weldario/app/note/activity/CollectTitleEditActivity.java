/*
 * Edits the title of a FavoriteInfo passed as the Serializable extra "favoriteInfo". The field is
 * prefilled with at most 100 characters of the current title, with the caret at the end, and the
 * keyboard is requested after a short delay. On save, the text is written back into the object and
 * passed to FavoriteManager.editFavoriteDelay. Two static reload flags are set for other screens,
 * and the activity finishes.
 */
package com.weldario.app.note.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.manager.FavoriteManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 编辑收藏标题页面
 */
public class CollectTitleEditActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title_save;
    private EditText et_title;
    private FavoriteInfo favoriteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_collect_title_edit);
        // The extra must be present with a non-null dataTitle, because initData reads
        // dataTitle.length() at once.
        favoriteInfo = (FavoriteInfo) getIntent().getSerializableExtra("favoriteInfo");
        initView();
        initListener();
        initData();
    }

    private void initData() {
        String editText = "";
        // Longer titles are cut to their first 100 characters; a 150-character title shows only
        // 100. Saving writes back whatever the field then holds.
        if (favoriteInfo.dataTitle.length() > 100) {
            editText = favoriteInfo.dataTitle.substring(0, 100);
        } else {
            editText = favoriteInfo.dataTitle;
        }
        et_title.setText(editText);
        // Puts the caret after the last character of the prefilled text.
        et_title.setSelection(editText.length());
        et_title.setFocusable(true);
        showKeyboard();
    }

    /**
     * Requests the soft keyboard from a Timer thread after 208 ms rather than right away during
     * onCreate.
     */
    private void showKeyboard(){
        //显示软键盘
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_title, 0);
            }
        }, 208);
    }
    private void initListener() {
        tv_title_save.setOnClickListener(this);
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_save = (TextView) findViewById(R.id.tv_title_save);
        et_title = (EditText) findViewById(R.id.et_title);

    }

    /**
     * Saves the text exactly as typed, including an empty string. It then raises the
     * application-wide and NoteViewFragmentActivity reload flags so those screens fetch again.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_title_save) {
            String title = et_title.getText().toString();
            favoriteInfo.dataTitle = title;
            FavoriteManager.editFavoriteDelay(favoriteInfo);
            YinjiApplication.should_load_collect_again = true;
            NoteViewFragmentActivity.SHOULD_GET_NOTE_AGIN = true;
            finish();
        }
    }
}
