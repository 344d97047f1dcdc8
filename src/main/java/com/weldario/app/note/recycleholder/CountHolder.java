/*
 * Binds a countdown item: the creation date text, an optional first picture and, when the data is
 * a JsonDataInfo, the title, day count and target date read from its jsonDescription map. When a
 * key is absent, the matching view keeps whatever text it already had.
 */
package com.weldario.app.note.recycleholder;

import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.worker.NoteWorker;

import java.util.HashMap;

public class CountHolder extends BaseHolder {
	TextView tv_day;
    TextView tv_create_date;
    public CountHolder(View view) {
        super(view);
        tv_day = (TextView) view.findViewById(R.id.tv_day);
        tv_create_date = (TextView) view.findViewById(R.id.tv_create_date);
    }

    @Override
    public void setDataToViewItem(BaseDataInfo baseDataInfo) {
    	final String create_date_time = CommUtils.formatDate(baseDataInfo.createTime, mContent.getResources().getString(R.string.year_month_day));
    	String url = NoteWorker.getFirstPicPath(baseDataInfo);
		if (url != null) {
			// A ratio pair of 1.48 and a margin of 15 set the image height; with no picture the
			// image is hidden.
			float[] arr = { 1.48f, 1.48f };
			setLoadImageListener(iv_image, url, arr,15);
		} else {
			iv_image.setVisibility(View.GONE);
		}
			  
		//文字部分
        tv_create_date.setText(mContent.getResources().getString(R.string.create_to_time,create_date_time));
        //倒计时天数 title   date
        if(baseDataInfo instanceof JsonDataInfo){
            JsonDataInfo jsonData = (JsonDataInfo) baseDataInfo;
            HashMap<String, Object> mPostJsonMap = jsonData.jsonDescription;
			if (mPostJsonMap.containsKey("countDownTitle")) {
				String title = (String) mPostJsonMap.get("countDownTitle");
				//设置标题
				tv_title.setText(title);
			}
        	if(mPostJsonMap.containsKey("countDownDay")){
        		String day = (String) mPostJsonMap.get("countDownDay");
            	//设置日数
            	tv_day.setText(""+day);
        	}
        	if(mPostJsonMap.containsKey("countDownDate")){
        		String str_date = (String) mPostJsonMap.get("countDownDate");
        		// countDownDate holds epoch milliseconds as text; parseLong throws
        		// NumberFormatException on non-numeric text, and this method does not catch it.
        		long time = Long.parseLong(str_date);
            	//设置日期
            	String date = CommUtils.formatDate(time, mContent.getResources().getString(R.string.year_month_day));
                tv_date.setText(mContent.getResources().getString(R.string.target_to_day,date));
        	}
        }
    }
}
