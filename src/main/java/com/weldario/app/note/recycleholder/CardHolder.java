/*
 * Binds a card item: the formatted creation date, an optional first picture in a rounded image
 * view, and the description or a no-data label.
 */
package com.weldario.app.note.recycleholder;

import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.view.XCRoundRectImageView;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.worker.NoteWorker;

public class CardHolder extends BaseHolder {
	/**
	 * Shadows the base iv_image with the same id cast to XCRoundRectImageView, so this holder's
	 * image calls reach the rounded view.
	 */
	XCRoundRectImageView iv_image;
    TextView tv_des;
    public CardHolder(View view) {
        super(view);
        tv_des = (TextView) view.findViewById(R.id.tv_des);
        iv_image = (XCRoundRectImageView) view.findViewById(R.id.iv_image);
    }

    @Override
    public void setDataToViewItem(BaseDataInfo baseDataInfo) {
        final String year_date_time = CommUtils.paserTimeToYMD(baseDataInfo.createTime, mContent.getResources().getString(R.string.year_month_day));
        tv_date.setText(year_date_time);
        String url = NoteWorker.getFirstPicPath(baseDataInfo);
		if (url != null) {
			// A 1:1 ratio pair and a margin of 35 go to NoteWorker to derive the image height;
			// with no picture the view is hidden.
			float[] arr = { 1f, 1f };
			setLoadImageListener(iv_image, url, arr, 35);
		} else {
			iv_image.setVisibility(View.GONE);
		}
        if (baseDataInfo.dataDescribe.isEmpty()) {
            tv_des.setText(mContent.getResources().getString(R.string.item_no_data));
        } else {
            tv_des.setText(baseDataInfo.dataDescribe);
        }
    }
}
