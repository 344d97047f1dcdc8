/*
 * Binds a story item: the title or a no-data label, the date as year.month.day, and the first
 * picture sized with a 0.62 ratio pair and a margin of 15.
 */
package com.weldario.app.note.recycleholder;

import android.view.View;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.worker.NoteWorker;

public class StoryHolder extends BaseHolder {
    public StoryHolder(View view) {
        super(view);
    }

    @Override
    public void setDataToViewItem(BaseDataInfo baseDataInfo) {
        // M and d in the pattern give unpadded month and day numbers.
        final String year_date_time = CommUtils.paserTimeToYMD(baseDataInfo.createTime, "yyyy.M.d");
        final String day = baseDataInfo.dataTitle;
        String url = NoteWorker.getFirstPicPath(baseDataInfo);
    	float[] arr = { 0.62f, 0.62f };
        setLoadImageListener(iv_image, url, arr,15);
        if (day.isEmpty()) {
            tv_title.setText(mContent.getResources().getString(R.string.item_no_data));
        } else {
            tv_title.setText(day);
        }
        tv_date.setText(year_date_time);
    }
}
