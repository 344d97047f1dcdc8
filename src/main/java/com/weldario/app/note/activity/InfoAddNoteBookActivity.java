/*
 * Lets the user pick a notebook from a list and either returns the choice or moves data into it.
 * The Intent sets one of three modes: edit returns the chosen id to the caller, "more" moves a
 * batch of ids, and otherwise a single passed BaseDataInfo is moved. initData requests the
 * notebook list asynchronously and processMainHandleMessage fills two parallel lists and the
 * adapter. Taps on rows update bookId and pos, and the save button runs onClick, saveNotebook and
 * save in turn. Creating a notebook opens NotebookActivity with request code 110, and the result
 * reloads the list with the new notebook selected.
 */
package com.weldario.app.note.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;

/**
 * 实体内容的笔记本界面
 */
public class InfoAddNoteBookActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_notebook_name;
	private TextView tv_notebook_save;
	private TextView tv_new;
	private TextView tv_title;
	private RelativeLayout rl_add_new_notebook;

	private BaseDataInfo mDataInfo;
	private boolean isFromCollect;
	/**
	 * Index of the highlighted row in the list, or -1 while no notebook is selected.
	 */
	private int pos = -1;

	/**
	 * Currently selected notebook id; it starts as the data's present notebook so the list can
	 * preselect it.
	 */
	private String bookId = "";
	/**
	 * Id the edit mode started with, so saving an unchanged choice can just finish.
	 */
	private String oldBookId = "";
	/**
	 * Parallel to noteBookNames: index i in both refers to the same notebook, which the adapter
	 * relies on.
	 */
	private ArrayList<String> noteBookNamesID = new ArrayList<String>();
	private ArrayList<String> noteBookNames = new ArrayList<String>();

	/**
	 * Name of the highlighted notebook, set only when the adapter draws the selected row; it stays
	 * "" until then.
	 */
	private String curretName = "";

	/**
	 * Used as the result code in edit mode, with the chosen id under "bookId".
	 */
	public static final int GET_NOOTBOOK_ID = 1001;
	private boolean isEdit = false;
	private boolean more = false;
	private ArrayList<String> ids = new ArrayList<String>();

	public static final int GET_ALL_NOTEBOOK = 1002;

	private ProgressDialog mTaskDialog;//加载数据动画
	/**
	 * Static flag set from outside; onResume reloads the list once and clears it.
	 */
	public static boolean should_get_date_from_resume = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_add_note_book);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		String from = getIntent().getStringExtra("from");
		if ("collect".equals(from)) {
			isFromCollect = true;
		}
		// Edit mode only needs the starting id; the other two modes also need the data to move.
		if (isEdit) {
			bookId = getIntent().getStringExtra("bookId");
			oldBookId = bookId;
		} else {
			more = getIntent().getBooleanExtra("more", false);
			if (more) {
				ids.addAll(getIntent().getStringArrayListExtra("ids"));
				bookId = getIntent().getStringExtra("bookId");
				// A batch launched without "bookId" starts with no selection, which saveNotebook
				// treats as nothing to move.
				if (bookId == null) {
					bookId = "";
				}
			} else {
				mDataInfo = (BaseDataInfo) getIntent().
						getSerializableExtra("basedatainfo");
				// A single item's current notebook comes from whichever entity type was passed;
				// any other type leaves bookId as "".
				if (mDataInfo instanceof NoteDataInfo) {
					bookId = ((NoteDataInfo) mDataInfo).notebookId;
				} else if (mDataInfo instanceof FavoriteInfo) {
					bookId = ((FavoriteInfo) mDataInfo).notebookId;
				}
			}
		}
		initView();
		initData();
		initListener();

	}

	private void initView() {
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_notebook_name = (ListView) findViewById(R.id.lv_notebook_name);
		tv_notebook_save = (TextView) findViewById(R.id.tv_notebook_save);
		tv_new = (TextView) findViewById(R.id.tv_new);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_add_new_notebook = (RelativeLayout) findViewById(R.id.rl_add_new_notebook);
	}

	private void initData() {
		String nType = "";
		// Favorites ask for notebooks of type "favorite"; the empty type is used for notes.
		if (isFromCollect) {
			nType = "favorite";
			tv_new.setText(getResources().getString(R.string.title_new_add_favorite));
			tv_title.setText(getResources().getString(R.string.notebook_collection));
		}

		/**
		 * 获取所有笔记本
		 */
		NotebookManager.asyncGetNotebookListNew(nType, new ICallBack() {
			@Override
			public void onSuccess(Object... msg) {
				// The list is handed to processMainHandleMessage through the base class handler
				// rather than used inside the callback.
				sendMainHandlerMessage(GET_ALL_NOTEBOOK, msg[0]);
			}

			@Override
			public void onFailed(Object... msg) {

			}
		});
	}

	private void initListener() {
		tv_notebook_save.setOnClickListener(this);
		rl_add_new_notebook.setOnClickListener(this);
	}

	private void save() {
		if (isEdit) {
			Intent intent = new Intent();
			intent.putExtra("bookId", bookId);
			setResult(GET_NOOTBOOK_ID, intent);
			finish();
		} else {
			showLoadDialog();
			/**移动数据**/
			if (!more) {
				// A single move reuses the batch call with a one-element list holding this item's
				// id.
				ids.clear();
				ids.add(mDataInfo.dataId);
				NoteViewFragmentActivity.SHOULD_GET_NOTE_AGIN = true;
			}
			NotebookManager.asyncMoveDataToNotebookBatch(ids, bookId, new ICallBack() {
				@Override
				public void onSuccess(Object... msg) {
					/**取消移动动画**/
					dismissLoadDialog();
					CommUtils.showToast(getResources().getString(R.string.move_note_to_notebook, curretName));
					YinjiApplication.should_load_note_again = true;
					YinjiApplication.should_load_collect_again = true;
					YinjiApplication.should_load_note_book_again = true;
					finish();
				}

				@Override
				public void onFailed(Object... msg) {

				}
			});

		}
	}


	
	/**
	 * 显示加载数据的对话框
	 */
	private void showLoadDialog(){
		mTaskDialog = new ProgressDialog(this);
		// Back can cancel the dialog but touches outside it cannot.
		mTaskDialog.setCancelable(true);
		mTaskDialog.setCanceledOnTouchOutside(false);
		mTaskDialog.setMessage(getResources().getString(R.string.moving));
		mTaskDialog.show();
	}
	
	/**
	 * 取消加载数据的对话框
	 */
	private void dismissLoadDialog(){
		if(mTaskDialog != null && mTaskDialog.isShowing()){
			mTaskDialog.dismiss();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (should_get_date_from_resume) {
			initData();
			should_get_date_from_resume = false;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 110 is the request code from the "add new notebook" click; the new notebook's id becomes
		// the selection and the list is rebuilt around it.
		if (requestCode == 110 && data != null) {
			bookId = data.getStringExtra("notebookId");
			initView();
			initData();
			initListener();
		} 
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
			case GET_ALL_NOTEBOOK:
				noteBookNamesID.clear();
				noteBookNames.clear();
				ArrayList<NoteBookInfo> noteBookList = (ArrayList<NoteBookInfo>) msg.obj;
				for (NoteBookInfo notebook : noteBookList) {
					String id = notebook.dataId;
					// Entries without an id are dropped from both lists together so their indices
					// stay aligned.
					if (id == null || id.equals("")) {
						continue;
					}
					noteBookNamesID.add(id);
					noteBookNames.add(notebook.bookname);
				}
				/**获取当前的上次数据所在的笔记本pos*/
				if (noteBookNamesID.contains(bookId)) {
					pos = noteBookNamesID.indexOf(bookId);
				}
				// The adapter gets the id list; it reads display names from noteBookNames at the
				// same position.
				MyAdapter myAdapter = new MyAdapter(InfoAddNoteBookActivity.this, noteBookNamesID);
				lv_notebook_name.setAdapter(myAdapter);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_add_new_notebook) {
			Intent intent = new Intent(InfoAddNoteBookActivity.this, NotebookActivity.class);
			if (isFromCollect) {
				intent.putExtra("nType", "favorite");
			} else {
				intent.putExtra("nType", "");
			}
			intent.putExtra("isNew", true);
			startActivityForResult(intent, 110);
		} else if (id == R.id.tv_notebook_save) {
			if (isEdit) {// 设定笔记本界面
				// Leaves without a result when no row was drawn as selected or the choice did not
				// change.
				if (curretName == null || curretName.length() <= 0||bookId.equals(oldBookId)) {
					finish();
				} else {
					save();
				}
			} else {// 移动笔记本界面
				/** 如果以前的笔记本和新选择的笔记本不一样则进行移动数据 **/
				if (mDataInfo instanceof NoteDataInfo) {
					saveNotebook(((NoteDataInfo) mDataInfo).notebookId);
				} else if (mDataInfo instanceof FavoriteInfo) {
					saveNotebook(((FavoriteInfo) mDataInfo).notebookId);
				} else {
					saveNotebook("");
				}
			}
		}
	}

	private void saveNotebook(String notebookId) {
		// Single item: moves only when the choice differs, e.g. original "a" and chosen "b" calls
		// save, while "a" and "a" just finishes.
		if (mDataInfo != null && notebookId != null && bookId != null) {
			if (!notebookId.equals(bookId)) {
				save();
			} else {
				finish();
			}
		} else if (mDataInfo == null && more && bookId != null) {
			if (!bookId.isEmpty()) {
				save();
			} else {
				finish();
			}
		} else {
			/**如果保存的笔记本为空*/
			CommUtils.showToast(getResources().getString(R.string.moved_failure));
			finish();
		}

	}

	private class MyAdapter extends BaseAdapter {
		private ArrayList<String> mDatas;
		private Activity mContent;

		MyAdapter(Activity content, ArrayList<String> noteBookNames) {
			mContent = content;
			mDatas = noteBookNames;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContent).inflate(R.layout.item_note_book_name, null);
				viewHolder.name = (TextView) view.findViewById(R.id.tv_note_book_name);
				viewHolder.tag = (ImageView) view.findViewById(R.id.iv_tag);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Names come from the outer list by the same position as the id in mDatas.
			viewHolder.name.setText(noteBookNames.get(position));
			if (pos == position) {
				viewHolder.tag.setVisibility(View.VISIBLE);
				viewHolder.name.setTextColor(getResources().getColor(R.color.template_selected_text_color));
				// Drawing the selected row is what records its name for the toast and the
				// edit-mode check.
				curretName = noteBookNames.get(position);
			} else {
				viewHolder.tag.setVisibility(View.INVISIBLE);
				viewHolder.name.setTextColor(getResources().getColor(R.color.template_text_color));
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting a row stores its id and index, and the refresh redraws the marker
					// and updates curretName.
					bookId = mDatas.get(position);
					pos = position;
					notifyDataSetChanged();
				}
			});

			return view;
		}

		class ViewHolder {
			TextView name;
			ImageView tag;
		}
	}

}
