/*
 * Shows a list of tag strings as one horizontal row of inflated tag views followed by an add icon,
 * and rebuilds every child from scratch whenever the list or the add listener changes. Each
 * rebuild runs addChildView, which reads currType to pick the tag layout and wires both click
 * listeners. Tapping a tag sends TAG_DELETE to the handler, removes that tag's text from the list
 * and rebuilds.
 */
package com.weldario.app.unit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义标签view
 */
public class DiaryTagView extends LinearLayout { 
	private Context context;

	/**
	 * Row params: full width, wrapped height, margins 10/3, vertically centred.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * One params object shared by every tag view: left margin 30, other sides 5.
	 */
	private LinearLayout.LayoutParams itemParams;

	public static int TYPE_EDIT = 1;
	public static int TYPE_SHOW = 2;

	private int currType = TYPE_EDIT;

	/**
	 * Staging list filled during a rebuild and cleared once its views move into the row, so it is
	 * empty between rebuilds.
	 */
	private ArrayList<TextView> currentLineChilds;
	private int maxTotalBtns = Integer.MAX_VALUE;
	private List<String> tagNames;
	
	private Handler handler;
	public static final int TAG_DELETE = 110;
	/**
	 * Removes the first list entry equal to the tapped view's text, so with duplicates only one
	 * goes, then rebuilds through setTagNames.
	 */
	private OnClickListener btnOnClick = new OnClickListener() {
		public void onClick(View view) {
			if(handler != null) {			
				// An empty message, so the receiver learns only that a delete happened, not which
				// tag.
				handler.sendEmptyMessage(TAG_DELETE);
			}
			TextView tv = (TextView) view;
			tagNames.remove(tv.getText());
			setTagNames(tagNames);
		}
	};
	
	public int getCurrType() {
		return currType;
	}

	/**
	 * Does not rebuild; the new type applies at the next rebuild.
	 */
	public void setCurrType(int currType) {
		this.currType = currType;
	}

	public void setHandler(Handler mHandler) {
		handler = mHandler;
	}

	private OnAddClickListener onAddClickListener;

	public interface OnAddClickListener {
		void onAddClick();
	}

	public DiaryTagView(Context context) {
		this(context, null);
	}

	
	public DiaryTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layoutParams = new LinearLayout.LayoutParams( 
		LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 3, 10, 3);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		currentLineChilds = new ArrayList<TextView>();
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.setMargins(30, 5, 5, 5);
		tagNames = new ArrayList<String>();
		addChildView();
	}

	public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
		// Rebuild needed because icons created earlier got no click listener.
		addChildView();
	}

	@SuppressLint("InflateParams")
	private void addChildView() {
		this.removeAllViews();
		int childNum = tagNames.size();

		// Empty list gives a row with only the add icon; with ["a","b"] the row holds a, b, then
		// the icon.
		if (childNum < 1) {
			LinearLayout inLine = new LinearLayout(context);
			inLine.setOrientation(LinearLayout.HORIZONTAL);
			inLine.setLayoutParams(layoutParams);
			ImageView add = new ImageView(context);
			add.setImageResource(android.R.drawable.ic_input_add);
			if (onAddClickListener != null) {
				add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						onAddClickListener.onAddClick();

					}
				});
			}

			inLine.addView(add);
			this.addView(inLine);

		} else {
			for (int i = 0; i < childNum; i++) {
				
				String item = tagNames.get(i);
				item.length();
				TextView currChild;
				// Edit and show types differ only in which layout each tag is inflated from.
				if (currType == TYPE_EDIT) {
					currChild = (TextView) LayoutInflater.from(context)
							.inflate(R.layout.item_tag_edit, null);
				} else {
					currChild = (TextView) LayoutInflater.from(context)
							.inflate(R.layout.item_tag_show, null);
				}
				currChild.setText(item);
				if(btnOnClick != null) {
					currChild.setOnClickListener(btnOnClick);
				}
				currChild.setTag(item);
				currChild.setLayoutParams(itemParams);
				currentLineChilds.add(currChild);
			}
			
			LinearLayout inLine = new LinearLayout(context);
			inLine.setOrientation(LinearLayout.HORIZONTAL);
			inLine.setLayoutParams(layoutParams);
			if (!currentLineChilds.isEmpty()) {
				for (TextView view : currentLineChilds) {
					inLine.addView(view);
				}
				currentLineChilds.clear();
			}

			ImageView add = new ImageView(context);
			add.setImageResource(android.R.drawable.ic_input_add);
			if (onAddClickListener != null) {
				add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						onAddClickListener.onAddClick();

					}
				});
			}

			inLine.addView(add);
			this.addView(inLine);
		}
	}

	public void addTagName(String str) {
		// No duplicate check; addChildView clears views itself anyway.
		tagNames.add(str);
		this.removeAllViews();
		addChildView();
	}
	
	public void setTagNames(List<String> testName) {
		// Keeps the caller's list object, so tag taps later remove entries from that same list.
		this.tagNames = testName;
		this.removeAllViews();
		addChildView();
	}

	public List<String> getTagNames() {
		// Returns the live list, not a copy.
		return this.tagNames;
	}
}
