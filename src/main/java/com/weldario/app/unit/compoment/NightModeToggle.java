/*
 * Stores the night-mode flag and the chosen theme color in preferences and maps them to style
 * resources. getCurrentSystemTheme combines the two. With no color saved it picks the default day
 * or night style; otherwise it looks up the day or night variant of the saved color. The position
 * helpers convert between a color key and its index in a fixed eight-entry order, so both switches
 * and any list using the positions must keep that order.
 */
package com.weldario.app.unit.compoment;

import android.text.TextUtils;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommUtils;

/**
 * 夜间模式管理类
 *
 */
public class NightModeToggle {
	
	/**
	 * 打开夜间模式
	 */
	public static void switchOn() {
		CommUtils.savePreference("night_mode", true);
	}
	
	/**
	 * 关闭夜间模式
	 */
	public static void switchOff() {
		CommUtils.savePreference("night_mode", false);
	}
	
	/**
	 * 当前夜间模式状态
	 */
	public static boolean getState() {
		return CommUtils.getPreferenceBoolean("night_mode", false);
	}
	//获取选中的颜色
	private static String getSelectColor(){
		// Empty when no color has been picked, which selects the default theme.
		return CommUtils.getPreference("current_theme_color_a", "");
	}
	//取已经保存的需要显示的主题皮肤
	public static int getCurrentSystemTheme() {
		int theme;
		//没选择皮肤颜色则为默认主题
		if (TextUtils.isEmpty(getSelectColor())){
			if (NightModeToggle.getState()) {
				theme = R.style.SkyNightDefault;
			} else
				theme = R.style.SkyDayDefault;
		}else{
			if (NightModeToggle.getState())
				theme = getNightSelectColor(); //根据选中的颜色字符串获取对应显示的id
			 else
				theme = getDaySelectColor(); //根据选中的颜色字符串获取对应显示的id
		}
		return theme;
	}

	//根据选中的颜色字符串获取对应主题id值 day
	private  static int getDaySelectColor(){
		int theme = 0;
		// A saved key that matches no case leaves theme at 0.
		switch (getSelectColor()){
			case "sky_purple": //紫色
				theme = R.style.SkyDayPurple;
				break;
			case "sky_yellow": //黄色
				theme = R.style.SkyDayYellow;
				break;
			case "sky_green": //绿色
				theme = R.style.SkyDayGreen;
				break;
			case "sky_blue": //蓝色
				theme = R.style.SkyDayBlue;
				break;
			case "sky_red": //红色
				theme = R.style.SkyDayRed;
				break;
			case "sky_pink": //粉色
				theme = R.style.SkyDayPink;
				break;
			case "sky_gray": //灰色
				theme = R.style.SkyDayGray;
				break;
			case "sky_khaki": //卡其色
				theme = R.style.SkyDaykhaki;
				break;
		}
		return  theme;
	}

	//根据选中的颜色字符串获取对应主题id值 Night
	private  static int getNightSelectColor(){
		int theme = 0;
		// Uses the same keys as the day mapping; an unmatched key also returns 0.
		switch (getSelectColor()){
			case "sky_purple": //紫色
				theme = R.style.SkyNightPurple;
				break;
			case "sky_yellow": //黄色
				theme = R.style.SkyNightYellow;
				break;
			case "sky_green": //绿色
				theme = R.style.SkyNightGreen;
				break;
			case "sky_blue": //蓝色
				theme = R.style.SkyNightBlue;
				break;
			case "sky_red": //红色
				theme = R.style.SkyNightRed;
				break;
			case "sky_pink": //粉色
				theme = R.style.SkyNightPink;
				break;
			case "sky_gray": //灰色
				theme = R.style.SkyNightGray;
				break;
			case "sky_khaki": //卡其色
				theme = R.style.SkyNightkhaki;
				break;
		}
		return  theme;
	}

	/*给保存的颜色顺序值 紫黄绿蓝红粉灰卡其*/
	public static int getSaveColorValue(String themeColor){
		int theme = 0;
		// Inverse of getNeedSaveColorValue: "sky_blue" gives 3, and position 3 gives back
		// "sky_blue". Unknown keys give 0, the same as purple.
		switch (themeColor){
			case "sky_purple": //紫色
				theme = 0;
				break;
			case "sky_yellow": //黄色
				theme = 1;
				break;
			case "sky_green": //绿色
				theme = 2;
				break;
			case "sky_blue": //蓝色
				theme = 3;
				break;
			case "sky_red": //红色
				theme = 4;
				break;
			case "sky_pink": //粉色
				theme = 5;
				break;
			case "sky_gray": //灰色
				theme = 6;
				break;
			case "sky_khaki": //卡其色
				theme = 7;
				break;
		}
		return theme;
	}
	/*根据选中的第几个item确定值 紫黄绿蓝红粉灰卡其*/
	public static String getNeedSaveColorValue(int postion){
		String theme = "";
		// Positions outside 0 to 7 return the empty string, the same value getSelectColor reports
		// when no color is set.
		switch (postion){
			case 0: //紫色
				theme = "sky_purple";
				break;
			case 1: //黄色
				theme = "sky_yellow";
				break;
			case 2: //绿色
				theme = "sky_green";
				break;
			case 3: //蓝色
				theme = "sky_blue";
				break;
			case 4: //红色
				theme = "sky_red";
				break;
			case 5: //粉色
				theme = "sky_pink";
				break;
			case 6: //灰色
				theme = "sky_gray";
				break;
			case 7: //卡其色
				theme = "sky_khaki";
				break;
		}
		return theme;
	}
}
