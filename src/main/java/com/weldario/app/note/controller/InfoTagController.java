/*
 * Loads a category's tags in the background, groups them by the first character of each tag's
 * pinyin, and shows them as a sectioned list beside an A–Z index bar. onResume calls initData,
 * whose success callback posts REF_SUCCESS to the main handler; processMainHandleMessage then
 * switches between the error page and the content and calls parseDataTag. parseDataTag rebuilds
 * the models, groups them in sortData, splits the map in parseTreeMap, feeds the adapter and
 * disables index letters that have no section. The index bar and the scroll listener both treat
 * list position i as the i-th letter section in treeMapKeyList, which keeps the list and the
 * highlighted letter in step.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.app.note.adapter.InfoTagAdapter;
import com.weldario.app.note.compoment.InfoTagTextWatcher;
import com.weldario.app.unit.entity.TagModel;
import com.weldario.app.unit.view.QuickIndexBar;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TagManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

/**
 * InfoTag界面的Controller,处理与InfoTagActivity相关的交互
 *
 */

public class InfoTagController extends BaseController{
	private InfoTagActivity mActivity;
	
	/**
	 * Message codes for the main handler; REFRESHING, REF_SUCCESS and REF_ERROR are also the
	 * states accepted by changeViewByState.
	 */
	private static final int REFRESHING = 10000;
	private static final int REF_SUCCESS = 10001;
	private static final int TEMP_TEST = 122323;
	private static final int REF_ERROR = -1;
	
	private ArrayList<TagModel> mTagModels;
	private ArrayList<DataTagInfo> mDataTagList;
	/**
	 * Maps each first letter to its tags in String key order, plus "#" for tags whose pinyin
	 * starts with a non-letter; "#" sorts before "A", so it is the first key.
	 */
	private TreeMap<String, ArrayList<TagModel>> treeMapData;
	
	/**
	 * A letter's position here is the index passed to the index bar's setCurrentIndex, so "C" is
	 * index 2.
	 */
	private static final String[] LETTERS = {
        "A", "B", "C", "D", "E",
        "F", "G", "H", "I", "J",
        "K", "L", "M", "N", "O",
        "P", "Q", "R", "S", "T",
        "U", "V", "W", "X", "Y", "Z"
	};
	
	private InfoTagAdapter mAdapter;
	
	/**
	 * Letter section keys in map order without "#", kept parallel to treeMapValueList; list row i
	 * is treated as section i.
	 */
	private ArrayList<String> treeMapKeyList = new ArrayList<>();
	private ArrayList<ArrayList<TagModel>> treeMapValueList= new ArrayList<>();
	/**
	 * Tags grouped under "#", handed to the adapter when it is first created.
	 */
	private ArrayList<TagModel> specialTag = new ArrayList<>();
	
	public InfoTagController(BaseActivity act){
		super(act);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		initData();
	}

	@Override
	protected void initView() {
		mActivity = (InfoTagActivity) currAct;
		mDataTagList = new ArrayList<DataTagInfo>();
		mTagModels = new ArrayList<TagModel>();
		treeMapData = new TreeMap<String, ArrayList<TagModel>>();
	}

	@Override
	protected void initEventListener() {
		mActivity.quick_index_bar.setOnLetterChangeListener(new QuickIndexBar.OnLetterChangeListener()
		{
			@Override
			public void onLetterChange(String letter) {
				// Rebuilds the letter keys from the map, leaving out "#", into a local list that
				// hides the field of the same name.
				Set<String> keys = treeMapData.keySet();
				ArrayList<String> treeMapKeyList = new ArrayList<>();
				for(String key : keys)
				{
					if(key!="#")
					{
						treeMapKeyList.add(key);
					}
				}
				for(int i=0;i<treeMapKeyList.size();i++)
				{
					if(TextUtils.equals(letter, treeMapKeyList.get(i)))
					{
						mActivity.list_view_container.setSelection(i);
						break;
					}
				}
				// "#" jumps to the row after the last letter section; with keys A, C and #, the
				// letter list is [A, C], so row 2 is selected.
				if(letter.equals("#"))
					mActivity.list_view_container.setSelection(treeMapKeyList.size());
			}

			@Override
			public void onIsShowText(Boolean shouldShowText) {
			}
		});
		
		mActivity.list_view_container.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});

		mActivity.list_view_container.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean touchScroll = false;
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// 0 and 1 are the idle and touch-scroll states; a fling (2) keeps the earlier
				// value, so a drag followed by a fling still updates the bar until the list goes
				// idle.
				switch (scrollState)
				{
					case 0:
						touchScroll = false;
						break;
					case 1:
						touchScroll = true;
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a finger-driven scroll updates the bar, and rows at or past the
				// letter-section count, such as the "#" row, are ignored.
				if(treeMapKeyList != null && treeMapKeyList.size()>0 && touchScroll && firstVisibleItem < treeMapKeyList.size())
				{
					String letter = treeMapKeyList.get(firstVisibleItem);
					for(int i=0;i<LETTERS.length;i++)
					{
						if(LETTERS[i].equals(letter)){
							mActivity.quick_index_bar.setCurrentIndex(i);
						}
					}
				}
			}
		});
		
		mActivity.btn_add_tag.setOnClickListener(this);
		mActivity.et_add_tag.addTextChangedListener(new InfoTagTextWatcher());
	}

	@Override
	protected void initData() {
		ArrayList<String> categoryIds = new ArrayList<String>();
		// Requests a single category, either the activity's own or the fixed id "1001" when it has
		// none.
		if(mActivity.dataCategory != null && !(mActivity.dataCategory.equals("")))
		{
			categoryIds.add(mActivity.dataCategory);
		}
		else
		{
			categoryIds.add("1001");
		}
		
		// Admin rights are granted only when no notebook password is set.
		Boolean adminRight = !NotebookManager.isPasswordSet();
		TagManager.asyncGetAllSearchGroupTag(categoryIds,adminRight,
				new ICallBack()
		{

			@Override
			public void onSuccess(Object... result) {
				// result[0] must be an ArrayList<DataTagInfo>; it is posted to the main handler so
				// that every view change runs on the UI thread. On failure nothing happens and the
				// screen stays as it was.
				sendMainHandlerMessage(REF_SUCCESS, result[0]);
			}
			
			@Override
			public void onFailed(Object... result) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_tag) {
			// Input is trimmed first, so text made only of spaces counts as empty and gets the
			// toast.
			String addTagEditText = mActivity.et_add_tag.getText().toString().trim();
			if(addTagEditText==null||addTagEditText.equals("")){
				CommUtils.showToast(mActivity.getResources().getString(R.string.note_tag_null));
			}
		}
	}
		
	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what)
		{
			case REF_SUCCESS:
				mDataTagList = (ArrayList<DataTagInfo>) msg.obj;
				// A null or empty result shows the error page and leaves the previous list and
				// adapter untouched.
				if(mDataTagList == null||mDataTagList.size()<1)
				{//数据为空显示无数据提示
					changeViewByState(REF_ERROR);
				}
				else
				{//显示数据
					changeViewByState(REF_SUCCESS);
					parseDataTag(mDataTagList);
				}
				break;
			case TEMP_TEST://临时测试
				parseDataTag(mDataTagList);
				break;
		}
	}

	/**
	 * 解析所有标签，并显示
	 */
	private void parseDataTag(final ArrayList<DataTagInfo> dataTagInfoList)
	{
		// Cleared first so that repeated resumes do not pile up duplicate models.
		mTagModels.clear();
		for (DataTagInfo info : dataTagInfoList)
		{
			TagModel tm = new TagModel(info.tag_count,info.tag_name,info.data_id);
			mTagModels.add(tm);
		}
		// sortData starts a new group only when the first letter changes, so tags with the same
		// first letter must be next to each other after this sort.
		Collections.sort(mTagModels);
		sortData(mTagModels);
		parseTreeMap();
		// 填充ListView适配器
		if(mAdapter==null){
			mAdapter = new InfoTagAdapter(mActivity,specialTag);
			mAdapter.setData(treeMapData,treeMapKeyList,treeMapValueList);
			mActivity.list_view_container.setAdapter(mAdapter);
		}else{
			mAdapter.setData(treeMapData,treeMapKeyList,treeMapValueList);
			mAdapter.notifyDataSetChanged();
		}
		handleAdapterEvent();
		judgeNoContainsLetter(treeMapData);
	}

	/**
	 * 点击标签时打开该标签的列表
	 */

	private void handleAdapterEvent() {
		mAdapter.setOnOperateInfoTagListener(new InfoTagAdapter.OperateInfoTagListener()
		{
			@Override
			public void onInfoTagClick(View v, String data_id) {
				TextView tv = (TextView) v.findViewById(R.id.tv_item_tag_name);
				String date = tv.getText().toString();
				// The tag name is the row text before the first "(", e.g. "work(3)" gives "work";
				// the text must contain "(" or substring throws.
				String tag = date.substring(0,date.indexOf("("));
				Intent intent = new Intent();
				if(mActivity.tagClickIntentAction!=null&&!(mActivity.tagClickIntentAction.equals("")))
				{
					intent.setAction(mActivity.tagClickIntentAction);
				}
				else
				{
					intent.setAction("com.weldario.app.NOTELIST");
				}
				// Restricting the intent to this app's package means only this app's activities
				// can receive the tag.
				intent.setPackage(mActivity.getPackageName());
				intent.putExtra("tag",tag);
				mActivity.startActivity(intent);
			}

			@Override
			public void onInfoTagLongClick(View v, String data_id) {
			}
		});

	}

	//拆分treeMap的键和值，"#"对应的标签单独存放
	private void parseTreeMap() {
		// Both lists are cleared and refilled in map key order, which keeps row i of the values
		// matched to key i.
		treeMapKeyList.clear();
		treeMapValueList.clear();
		Set<String> keys = treeMapData.keySet();
		for(String key : keys)
		{
			if(key=="#")
			{
				specialTag = treeMapData.get(key);
			}else {
				treeMapKeyList.add(key);
				treeMapValueList.add(treeMapData.get(key));
			}
		}
	}

	/**
	 * 找出treeMap里面未包含的字母，并在索引栏中设为不可点击
	 *
	 * @param treeMap
	 */
	private void judgeNoContainsLetter(TreeMap<String,ArrayList<TagModel>> treeMap){
		// Lists every letter of A–Z with no section key; if all 26 are present, the bar is not
		// updated at all.
		ArrayList<String> notContainsList = new ArrayList<>();
		ArrayList<String> letterList = new ArrayList<>();
		Set<String> keys = treeMap.keySet();
		for(String key : keys)
		{
			letterList.add(key);
		}
		for(int i=0;i<LETTERS.length;i++){
			if(letterList.contains(LETTERS[i])==false){
				notContainsList.add(LETTERS[i]);
			}
		}
		if(notContainsList==null||notContainsList.size()==0){
			return ;
		}else{
			mActivity.quick_index_bar.setUnTouchLetter(notContainsList);
		}
	}

	//判断字符是否是非字母
	private boolean isNotLetter(char c) {
		// Only ASCII a–z and A–Z count as letters; accented or CJK first characters go to "#".
		if((c >= 'a' && c <= 'z')||(c >= 'A' && c <= 'Z')) {
			return false;
		}
		return true;
	}

	//判断字符是否是字母
	private boolean isLetter(char c) {
		if((c >= 'a' && c <= 'z')||(c >= 'A' && c <= 'Z')) {
			return true;
		}
		return false;
	}

	/**
	 * 排序tagModel.tagPinyin的字母序列（A-Z,#） 获得：TreeMap<String, ArrayList<TagModel>>
	 */
	private void sortData(ArrayList<TagModel> list) {
		treeMapData.clear();
		ArrayList<TagModel> data = new ArrayList<>();
		ArrayList<TagModel> dataSpecial = new ArrayList<>();
		// "AA" is two characters long, so it never equals a single first letter, and the first
		// letter tag always opens a new group.
		final String tempRead = "AA";
		String lastTimesLetter = tempRead;
		boolean parseLegalFirstTime = true;

		for (final TagModel tagModel : list)
		{
			if(tagModel.tagPinyin!=null && !(tagModel.tagPinyin.isEmpty()))
			{
				final char firstLetter = (tagModel.tagPinyin.substring(0, 1).charAt(0));
				if (isLetter(firstLetter))
				{
					// Trace for pinyins An, Ba, Bo, 1x: An opens group A; Ba stores A=[An] and
					// opens B; Bo joins B; 1x goes to the special list.
					if (!lastTimesLetter.equals(String.valueOf(firstLetter)))
					{
						// Skips storing the empty list that exists before the first letter tag is
						// seen.
						if (parseLegalFirstTime)
						{
							parseLegalFirstTime = false;
						}
						else
						{
							// If a letter shows up again after a different letter, put replaces
							// its earlier group, which is why the input must be grouped.
							treeMapData.put(lastTimesLetter, data);
						}
						data = new ArrayList<>();
					}
					data.add(tagModel);
					lastTimesLetter = String.valueOf(firstLetter);
				}
				else
				{
					if (isNotLetter(firstLetter))
					{
						dataSpecial.add(tagModel);
					}
				}
			}
		}
		// Stores the last open group; if no tag starts with a letter, this puts an empty list
		// under "AA".
		treeMapData.put(lastTimesLetter, data);
		if(dataSpecial.size()>0)
		{
			treeMapData.put("#", dataSpecial);
		}
	}

	private void changeViewByState(int stateType)
	{
		switch (stateType)
		{
			case REFRESHING:
				// INVISIBLE rather than GONE, so the hidden layout still takes up its space.
				mActivity.ll_error_page.setVisibility(View.INVISIBLE);
				mActivity.ll_content_container.setVisibility(View.VISIBLE);
				break;
			case REF_SUCCESS:
				mActivity.ll_error_page.setVisibility(View.INVISIBLE);
				mActivity.ll_content_container.setVisibility(View.VISIBLE);
				break;
			case REF_ERROR:
				mActivity.ll_error_page.setVisibility(View.VISIBLE);
				mActivity.ll_content_container.setVisibility(View.INVISIBLE);
				break;
		}
	}
	
}
