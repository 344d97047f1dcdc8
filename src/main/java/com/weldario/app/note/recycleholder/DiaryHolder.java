/*
 * Binds a diary item: date parts from createTime, a background sized from the screen width, and a
 * template image and text color taken from files under the theme folder named by the item's ntype
 * and templateName. The description comes from the DiaryContent entry, stripped of tags and cut to
 * 140 characters. When that is empty or missing, it falls back to a picture, voice or no-data
 * label, in that order. isHaveVoice scans a NoteDataInfo's file list for aac or mp3 entries.
 */
package com.weldario.app.note.recycleholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.worker.NoteWorker;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class DiaryHolder extends BaseHolder {
	TextView tv_day;
	TextView tv_week;
	TextView tv_des;
	ImageView iv_diary_bg;
	public DiaryHolder(View view) {
		super(view);
		tv_day = (TextView) view.findViewById(R.id.tv_day);
		tv_week = (TextView) view.findViewById(R.id.tv_week);
		tv_des = (TextView) view.findViewById(R.id.tv_des);
		iv_diary_bg = (ImageView) view.findViewById(R.id.iv_diary_bg);
	}

	@Override
	public void setDataToViewItem(BaseDataInfo baseDataInfo) {
		String week = CommUtils.getWeekOfDate(baseDataInfo.createTime);
		String day = CommUtils.formatDate(baseDataInfo.createTime, "d");
		String year_month = CommUtils.formatDate(baseDataInfo.createTime, mContent.getResources().getString(R.string.year_month_time));
		tv_date.setText(year_month);
		tv_day.setText(day);
		tv_week.setText(week);
		//背景图高宽算法
		ViewGroup.LayoutParams lp = iv_diary_bg.getLayoutParams();
		// Width is half the screen minus 15dp and height is 1.42 times that; e.g. a 1080px screen
		// where 15dp is 45px gives 540 - 45 = 495, and (int)702.9 = 702.
		float measureWith = ScreenUtils.getScreenWidth(CommUtils.getContext())/2 - ScreenUtils.dip2px(CommUtils.getContext(), 15);
		lp.height = (int)(measureWith*1.42f);// 按照图片宽的比例
		iv_diary_bg.setLayoutParams(lp);
		//标题 背景 时间
		final String url = NoteWorker.getFirstPicPath(baseDataInfo);
		boolean hasVoicePath = isHaveVoice(baseDataInfo);
		// Only JsonDataInfo items get a background, colors and a description; any other type
		// leaves those views as they were.
		if (baseDataInfo instanceof JsonDataInfo) {
			JsonDataInfo jsonData = (JsonDataInfo) baseDataInfo;
			// The template folder is THEME_PATH/ntype/templateName/, holding rendering.png for the
			// background and info.json for the colors.
			String diaryTimelineTemplatePath = ResourceManager.THEME_PATH + File.separator + jsonData.ntype + File.separator + jsonData.templateName+ File.separator;	
			String dir = diaryTimelineTemplatePath+ "rendering.png";
			if(new File(dir).exists()){
				this.setItemBgImage(iv_diary_bg,dir);
			}else{
				// Resource 0 clears any image left from a recycled item.
				iv_diary_bg.setImageResource(0);
			}
			// Any failure reading or parsing info.json, or a color string parseColor rejects, is
			// printed and leaves the text colors unchanged.
			try{
				File file = new File(diaryTimelineTemplatePath + "info.json");
				if(file.exists()){
					String json = FileUtils.getJsonFromSD(file);
					JSONObject jsonTpl = new JSONObject(json);
					if(jsonTpl.has("titlecolor")){
						String titlecolor = jsonTpl.getString("titlecolor");
						int textcolor;
						// An empty titlecolor falls back to the fixed default color; a missing key
						// leaves the colors as they were.
						if(titlecolor==null || titlecolor.isEmpty()){
							textcolor = Color.parseColor("#2a3033");
						}else{
							textcolor = Color.parseColor(titlecolor);
						}
						tv_des.setTextColor(textcolor);
						tv_day.setTextColor(textcolor);
						tv_week.setTextColor(textcolor);
						tv_date.setTextColor(textcolor);
					}

				}
			}catch(Exception e){
				e.printStackTrace();
			}
			HashMap<String, Object> mPostJsonMap = jsonData.jsonDescription;
			if(mPostJsonMap.containsKey("DiaryContent")){
				String content = (String) mPostJsonMap.get("DiaryContent");
                // Non-breaking-space entities become plain spaces before the trim, so content made
                // only of them counts as empty.
                content = content.replace("&nbsp;", " ").trim();
                if(content.isEmpty()){
                    if(url!=null){
                        tv_des.setText(" "+mContent.getResources().getString(R.string.item_have_pic));
                    }else if(hasVoicePath){
                        tv_des.setText(" "+mContent.getResources().getString(R.string.item_have_voice));
                    }else{
                        tv_des.setText(" "+mContent.getResources().getString(R.string.item_no_data));
                    }
                }else{
                    // Tags are removed before the 140-character cut, so the limit applies to the
                    // stripped text.
                    content = CommUtils.deleteHTMLTag(content);
                    //控制长度
                    if (content.length() > 140) {
                        content = content.substring(0, 140);
                    }
                    //"[图片] kflasdkfj sdafl"拼接字串

                    if(url!=null){
                        // With a picture, the picture label sits on its own line above the text;
                        // voice is not mentioned once there is content.
                        tv_des.setText(mContent.getResources().getString(R.string.item_have_pic)+"\n"+content);
                    }else{
                        tv_des.setText(content);
                    }
                }
            }else{
                // Same fallback order as for empty content: the picture label, then voice, then
                // no-data.
                if(url!=null){
                    tv_des.setText(" "+mContent.getResources().getString(R.string.item_have_pic));
                }else if(hasVoicePath){
                    tv_des.setText(" "+mContent.getResources().getString(R.string.item_have_voice));
                }else{
                    tv_des.setText(" "+mContent.getResources().getString(R.string.item_no_data));
                }
            }
		}
	}


    /**
	 * 此笔记json是否包含语音文件
	 *
	 * @param data
	 * @return
	 */
	private boolean isHaveVoice(BaseDataInfo data) {
		// Only NoteDataInfo carries a file list; null and every other type report no voice.
		boolean hasvoice = false;
		String filetype;

		if (data == null) {
			hasvoice = false;
		} else {
			if (data instanceof NoteDataInfo) {
				NoteDataInfo noteDataInfo = (NoteDataInfo) data;
				if (noteDataInfo.filelist.size() != 0) {
					for (FileInfo fileInfo : noteDataInfo.filelist) {
						// 遍历音频列表文件
						filetype = fileInfo.filetype;
						// Matching ignores case, and the loop stops at the first aac or mp3 entry.
						if (filetype.equalsIgnoreCase("aac")
								|| filetype.equalsIgnoreCase("mp3")) {
							hasvoice = true;

							break;
						}

					}
				}
			}
		}
		return hasvoice;
	}
}
