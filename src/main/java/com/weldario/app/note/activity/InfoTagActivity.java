/*
 * Hosts the tag browser screen, while the list, index bar and add-tag widgets are left for
 * controllers to drive through public fields. onCreate reads the data category and the tag-click
 * action from the Intent, binds the views, and creates the base InfoTagController. It then tries
 * to load a class named "<package>.controller.InfoTagController" by reflection and adds it to
 * otherControllers. When a data password is set, a dismissible notice about encrypted content is
 * shown.
 */
package com.weldario.app.note.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.InfoTagController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.QuickIndexBar;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.manager.NotebookManager;

import java.lang.reflect.Constructor;

public class InfoTagActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Category passed in by the caller, read by the controllers.
	 */
	public String dataCategory;// note fav imp
	/**
	 * Action for the Intent sent when a tag is clicked.
	 */
	public String tagClickIntentAction;//tag点击后发送的intent的驱动
	// QuickIndexBar
	public QuickIndexBar quick_index_bar;
	public ListView list_view_container;
	public LinearLayout ll_content_container;
	// 添加标签
	public EditText et_add_tag;
	public Button btn_add_tag;

	private ImageView iv_back;

	public LinearLayout ll_error_page;
	public LinearLayout encrypted_tips_container;

	private View mViewEncryption;

	public TextView tv_title;// 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 禁止键盘弹出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_info_tag);
		dataCategory = getIntent().getStringExtra("data_category");
		tagClickIntentAction = getIntent().getStringExtra("tag_click_intent_action");
		initView();
		baseController = new InfoTagController(this);
		String packageName_new = getPackageName();
		if (!packageName_new.equals("")) {
			// 加载应用包内的同名控制器
			try {
				// The class is resolved from the running package name, so each app package can
				// provide its own controller. Any failure, such as the class missing, is printed
				// and the screen continues with the base controller only.
				Class<?> controllerClass = Class.forName(packageName_new + ".controller.InfoTagController");
				// The class must have a public constructor taking this activity type.
				Class[] paramTypes = new Class[]{InfoTagActivity.class};
				Constructor<?> constructor = controllerClass.getConstructor(paramTypes);
				Object args[] = new Object[]{this};
				BaseController baseController = (BaseController) constructor.newInstance(args);
				otherControllers.add(baseController);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		list_view_container = (ListView) findViewById(R.id.list_view_container);
		quick_index_bar = (QuickIndexBar) findViewById(R.id.quick_index_bar);
		et_add_tag = (EditText) findViewById(R.id.et_add_tag);
		btn_add_tag = (Button) findViewById(R.id.btn_add_tag);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		ll_error_page = (LinearLayout) findViewById(R.id.ll_error_page);
		ll_content_container = (LinearLayout) findViewById(R.id.ll_content_container);

		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_tag);

		encrypted_tips_container = (LinearLayout) findViewById(R.id.encrypted_tips_container);
		checkEncryptNotice();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			onBack();
		}
		// Tap on the clear icon of the encrypted-content notice, which removes it from its
		// container.
		if (v.getId() == R.id.iv_clear) {
			encrypted_tips_container.removeAllViews();
		}

	}

	private void onBack() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key goes through the same path as the back icon so the fade transition is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void checkEncryptNotice() {
		// The notice is added only when a data password is set; its clear icon routes to onClick.
		Boolean contain_secert = NotebookManager.isPasswordSet();// 检测是否设置数据保险箱
		if (contain_secert) {
			mViewEncryption = View.inflate(this, R.layout.view_encrypted_content_tips, null);
			ImageView iv_clear = ((ImageView) mViewEncryption.findViewById(R.id.iv_clear));
			iv_clear.setOnClickListener(this);
			encrypted_tips_container.addView(mViewEncryption);
		}
	}
}
