package com.weldario.app.note.recycleholder;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ToDoHolder extends BaseHolder {
	TextView tv_todo_one;
	TextView tv_todo_two;
	TextView tv_todo_three;
	TextView tv_todo_four;
	/**
	 * Shown only when the to-do list is empty.
	 */
	TextView tv_no_data;
	
	public ToDoHolder(View view) {
		super(view);
		tv_todo_one = (TextView) view.findViewById(R.id.tv_todo_one);
		tv_todo_two = (TextView) view.findViewById(R.id.tv_todo_two);
		tv_todo_three = (TextView) view.findViewById(R.id.tv_todo_three);
		tv_todo_four = (TextView) view.findViewById(R.id.tv_todo_four);	
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
	}
	
	@Override
	public void setDataToViewItem(BaseDataInfo baseDataInfo) {	
		if(baseDataInfo instanceof JsonDataInfo){
			ArrayList<HashMap> todoDataArrylist = null;
			JsonDataInfo jsonData = (JsonDataInfo) baseDataInfo;
			HashMap<String, Object> todoDataDescription = jsonData.jsonDescription;
			//获取备忘条目内容列表
			if (todoDataDescription.containsKey("TodoContent")) {
				// The value is cast to a list of maps without checks; when the key is missing, the
				// list stays null.
				todoDataArrylist = (ArrayList<HashMap>) todoDataDescription.get("TodoContent");
			}
			//防止数据是空的
			if(todoDataArrylist == null){
				todoDataArrylist = new ArrayList<HashMap>();
			}
            // Entries past the fourth are ignored; e.g. six entries fill all four views and the
            // default case shows them all.
            for (int j = 0; j < todoDataArrylist.size(); j++) {
                final HashMap<String, String> map = todoDataArrylist.get(j);
                if (j == 0) {
                	setTodoList(map, tv_todo_one);
                }else if(j == 1){
                	setTodoList(map, tv_todo_two);
                }else if(j == 2){
                	setTodoList(map, tv_todo_three);
                }else if(j == 3){
                	setTodoList(map, tv_todo_four);
                }
            }
            // Each case sets every view's visibility, so a recycled holder keeps no rows from a
            // longer list; e.g. size 2 shows the first two views and hides the rest.
            switch (todoDataArrylist.size()) {
                case 0:
                	tv_todo_one.setVisibility(View.GONE);
                	tv_todo_two.setVisibility(View.GONE);
                	tv_todo_three.setVisibility(View.GONE);
                	tv_todo_four.setVisibility(View.GONE);
                	tv_no_data.setVisibility(View.VISIBLE);
                    break;

                case 1:
                	tv_todo_one.setVisibility(View.VISIBLE);
                	tv_todo_two.setVisibility(View.GONE);
                	tv_todo_three.setVisibility(View.GONE);
                	tv_todo_four.setVisibility(View.GONE);
                	tv_no_data.setVisibility(View.GONE);
                    break;
                case 2:
                	tv_todo_one.setVisibility(View.VISIBLE);
                	tv_todo_two.setVisibility(View.VISIBLE);
                	tv_todo_three.setVisibility(View.GONE);
                	tv_todo_four.setVisibility(View.GONE);
                	tv_no_data.setVisibility(View.GONE);
                    break;
                case 3:
                	tv_todo_one.setVisibility(View.VISIBLE);
                	tv_todo_two.setVisibility(View.VISIBLE);
                	tv_todo_three.setVisibility(View.VISIBLE);
                	tv_todo_four.setVisibility(View.GONE);
                	tv_no_data.setVisibility(View.GONE);
                    break;
                default:
                	tv_todo_one.setVisibility(View.VISIBLE);
                	tv_todo_two.setVisibility(View.VISIBLE);
                	tv_todo_three.setVisibility(View.VISIBLE);
                	tv_todo_four.setVisibility(View.VISIBLE);
                	tv_no_data.setVisibility(View.GONE);
                    break;
			}
			//备忘录标题部分
	        if (todoDataDescription.containsKey("TodoTitle")) {
	        	String title = (String) todoDataDescription.get("TodoTitle");
	            tv_title.setText(title);
	        }		                
		}
		// The date is set even for items that are not JsonDataInfo, which leave the to-do views
		// untouched.
		String year_date_time = CommUtils.paserTimeToYMD(baseDataInfo.createTime, mContent.getResources().getString(R.string.year_month_day));
        tv_date.setText(year_date_time);
	}

	/**
	 * 把备忘录的内容条目分条显示在tv上
	 */
	private void setTodoList(HashMap<String, String> map,TextView tv){
		// Any item_done value other than "1" counts as pending.
		if (map.get("item_done").equals("1")) {
        	setToDoListYes(tv);
        } else {
        	setToDoListNo(tv);
        }
        tv.setText(map.get("item_text"));
	}
	
    /**
     * 没有完成的TextView 加图片样式
     * @param tv
     */
    private void setToDoListNo(final TextView tv) {
        // Clearing all paint flags removes any strike-through left by a recycled done entry.
        tv.getPaint().setFlags(0);
        tv.setTextColor(Color.parseColor("#6D6C6C"));
        Drawable drawable = mContent.getResources().getDrawable(R.mipmap.mark_main_todo_item);
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // applied first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 完成的TextView 加图片样式
     * @param tv
     */
    private void setToDoListYes(final TextView tv){
    	// Replaces all paint flags with strike-through only, then applies the green done color and
    	// the pressed icon.
    	tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv.setTextColor(Color.parseColor("#9CD771"));
        Drawable drawable = mContent.getResources().getDrawable(R.mipmap.mark_main_todo_item_press);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }
}
