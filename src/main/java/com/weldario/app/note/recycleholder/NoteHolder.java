/*
 * Binds a plain note: the date, an optional first picture, the description and the title,
 * switching between a picture layout and a text-only layout.
 */
package com.weldario.app.note.recycleholder;

import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.worker.NoteWorker;

public class NoteHolder extends BaseHolder {
	TextView tv_des;
	View mView;
    public NoteHolder(View view) {
        super(view);
        tv_des = (TextView) view.findViewById(R.id.tv_des);
        mView = view.findViewById(R.id.view);
    }

    @Override
    public void setDataToViewItem(BaseDataInfo baseDataInfo) {
        final String year_date_time = CommUtils.formatDate(baseDataInfo.createTime, mContent.getResources().getString(R.string.year_month_day));
        String url = NoteWorker.getFirstPicPath(baseDataInfo);
		if (url != null) {
			// A ratio pair of 0.747 and 1.1 with a margin of 15 set the image height. With a
			// picture the text is capped at two lines and the view with id view is hidden; without
			// one the text gets eight lines and that view shows.
			float[] arr = { 0.747f, 1.1f };
			setLoadImageListener(iv_image, url, arr,15);
			tv_des.setMaxLines(2);
			mView.setVisibility(View.GONE);
		} else {
			tv_des.setMaxLines(8);
			iv_image.setVisibility(View.GONE);
			mView.setVisibility(View.VISIBLE);
		}
        tv_date.setText(year_date_time);
        if (baseDataInfo.dataDescribe.isEmpty()) {
            // An empty description under a picture shows blank text; without a picture it shows
            // the no-data label.
            if(url!=null){
                tv_des.setText("");
            }else{
                tv_des.setText(" "+mContent.getResources().getString(R.string.item_no_data));
            }
        } else {
            tv_des.setText(baseDataInfo.dataDescribe);
        }
        // The title view is hidden when empty, but its text is still set below, which clears old
        // text from a recycled row.
        if (baseDataInfo.dataTitle.isEmpty()) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
        }
        tv_title.setText(baseDataInfo.dataTitle);
    }
}
