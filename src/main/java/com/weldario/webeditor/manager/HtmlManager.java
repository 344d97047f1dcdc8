package com.weldario.webeditor.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.multiphoto.crop.CropImageActivity;
import com.weldario.webeditor.R;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HtmlManager {

	/**
	 * 日记裁剪类型
	 */
	public static final String TYPE_CUT_METHOD = "diary";
	/**
	 * editor 的webview
	 */
	private DiaryWriteViewer diaryWriteViewer;

	/**
	 * Every later call goes through this viewer, so it must be non-null before any method is used.
	 */
	public HtmlManager(DiaryWriteViewer diaryWriteViewer) {
		this.diaryWriteViewer = diaryWriteViewer;
	}

	/**
	 * 转义为 JavaScript 字符串字面量内容
	 */
	private static String escapeJs(String value) {
		// String.valueOf turns a null argument into the four-letter text "null", so a null value
		// reaches the page as that word instead of throwing.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each character that could end the literal or change its meaning is replaced by an
			// escape sequence, and all other characters are copied as-is. Both quote kinds are
			// escaped, so the result fits inside single-quoted literals and the double-quoted ones
			// in loadTitleValue. For example, the input a'b\c becomes a\'b\\c.
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '%': sb.append("\\u0025"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				// U+2028 and U+2029 count as line terminators in JavaScript source and could break
				// a string literal, so they are escaped too.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 返回上一步
	 */
	public void backToLastOperate() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.undo()");
	}

	/**
	 * 下一步操作
	 */
	public void goToNextOperate() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.redo()");
	}

	/**
	 * @param color
	 *            Color.parseColor()解析出来的颜色，不是Color.BLACK类似的颜色
	 */
	public void setColor(String color) {
		// prepareInsert is sent before the style call, and the two scripts run in the order they
		// are loaded. setLookColor sends the same color call without this step.
		diaryWriteViewer.loadUrl("javascript:zss_editor.prepareInsert()");

		diaryWriteViewer.loadUrl("javascript:zss_editor.setTextColor('"
				+ escapeJs(color) + "')");
	}

	/***
	 * 更改字型
	 *
	 * @param fontTypeface
	 */
	public void setFontTypeface(String fontTypeface) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setFontFaMily('"
				+ escapeJs(fontTypeface) + "')");
	}

	/**
	 * 文本背景颜色
	 *
	 * @param color
	 */
	public void setBackgroundColor(String color) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.prepareInsert()");

		diaryWriteViewer.loadUrl("javascript:zss_editor.setBackgroundColor('"
				+ escapeJs(color) + "')");
	}

	/**
	 * 字体大小
	 *
	 * @param size
	 */
	public void setSize(int size) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.prepareInsert()");

		// The int is appended as a bare numeric literal, for example 18 gives insertFontSize(18),
		// so no quoting or escaping is needed.
		diaryWriteViewer.loadUrl("javascript:zss_editor.insertFontSize("
				+ (size) + ")");
	}

	/**
	 * 字体颜色
	 *
	 * @param color
	 */
	public void setLookColor(String color) {

		diaryWriteViewer.loadUrl("javascript:zss_editor.setTextColor('"
				+ escapeJs(color) + "')");
	}

	/***
	 * 更改字型
	 *
	 * @param fontTypeface
	 */
	public void setLookFontTypeface(String fontTypeface) {

		diaryWriteViewer.loadUrl("javascript:zss_editor.setFontFaMily('"
				+ escapeJs(fontTypeface) + "')");
	}

	/**
	 * 字体大小
	 *
	 * @param size
	 */
	public void setLookSize(int size) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.insertFontSize("
				+ (size) + ")");
	}

	/**
	 * 中文标准的粗体
	 */
	public void setBold() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setBold()");

	}

	/**
	 * 斜体
	 */
	public void setItalic() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setItalic()");
	}

	/**
	 * 下划线
	 */
	public void setUnderline() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setUnderline()");
	}

	/**
	 * 中间线
	 */
	public void setStrikeThrough() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setStrikeThrough()");
	}

	/**
	 * 对齐左
	 */
	public void setLeft() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setJustifyLeft()");
	}

	/**
	 * 对齐居中
	 */
	public void setCenter() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setJustifyCenter()");
	}

	/**
	 * 对齐右
	 */
	public void setRight() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setJustifyRight()");
	}

	/**
	 * 表情
	 *
	 * @param integer
	 */
	public void addEmoj(Context context, Integer integer) {
		// The raw resource id is copied into a new PNG named after the current time in
		// milliseconds, and that file's path is inserted as an emoji image.
		InputStream inImg = context.getResources().openRawResource(integer);
		final File file = new File(GlobalFileAccessor.getInstance().fileDir, System.currentTimeMillis() + ".png");
		// The stream is written only when no file with that name exists yet. If one does exist,
		// the existing file is reused as it is.
		if (!file.exists()) {
			try {
				file.createNewFile();
				FileUtils.saveStreamToFile(inImg, file);
			} catch (IOException e) {
				// On an IOException the trace is printed and the method goes on to insert the path
				// anyway.
				e.printStackTrace();
			}
		}
		diaryWriteViewer.loadUrl("javascript:zss_editor.prepareInsert()");
		diaryWriteViewer.loadUrl("javascript:zss_editor.insertEmojiImage('file://" + escapeJs(file.getAbsolutePath()) + "','')");

	}

	/**
	 * 图片
	 *
	 * @param list 图片路径集合
	 */
	public void addMediaList(ArrayList<String> list) {
		// Each path gets its own prepareInsert and insertImage pair, in list order. An empty list
		// skips straight to getHtmlContent.
		for (String path : list) {
			diaryWriteViewer
					.loadUrl("javascript:zss_editor.prepareInsert()");
			diaryWriteViewer.loadUrl("javascript:zss_editor.insertImage("
					+ "'file://" + escapeJs(path) + "','')");
		}
		// Called once after all inserts, so the page reports its full source a single time for the
		// whole batch.
		getHtmlContent();
	}

	/**
	 * pic
	 *
	 * @param path
	 *            路径
	 */
	public void addPic(String path) {
		diaryWriteViewer.loadUrl("javascript:cj_editor.img_tool_reload('"
				+ "file://" + escapeJs(path) + "','')");
	}

	/**
	 * pic
	 *
	 * @param paths
	 *            路径
	 */
	public void addMorePic(String paths) {
		diaryWriteViewer.loadUrl("javascript:cj_editor.img_tool_reload('"
				+ escapeJs(paths) + "','')");
	}

	/**
	 * @param mActivity
	 * @param imgSrc imgSrc
	 * @param hTarget
	 * @param wTarget
	 */
	public void cropPic(Activity mActivity, String imgSrc, int hTarget,
			int wTarget,String cropType) {
		// Equal non-zero targets become a 1:1 ratio, so 300 by 300 is sent as 1 and 1. The other
		// pairs pass through unchanged.
		if (hTarget!=0&&wTarget!=0&&hTarget==wTarget){
			hTarget = 1;
			wTarget = 1;
		}
		final File cameraFile = new File(GlobalFileAccessor.getInstance().fileDir, System.currentTimeMillis() + ".png");
		// Only when both targets are 0 does the crop run with scale on and no fixed proportion.
		// The request code is 1003 for the "diary" type and 10013 otherwise.
		if (hTarget==0&&wTarget==0){

			final Intent cropIntent = new Intent(mActivity, CropImageActivity.class)
					.putExtra("image-source-file", imgSrc)
					.putExtra("image-dest-file", cameraFile.getAbsolutePath())
					.putExtra("scale", true)
					.putExtra("scaleUpIfNeeded", false)
					.putExtra("aspectX", hTarget)
					.putExtra("aspectY", wTarget);
			if (TYPE_CUT_METHOD.equals(cropType)) {
				mActivity.startActivityForResult(cropIntent,
						1003);
			} else {
				mActivity.startActivityForResult(cropIntent,
						10013);
			}
		}else{
			// Any other pair gives a fixed-proportion crop with scale off, always under request
			// code 10013. hTarget goes out as aspectX and wTarget as aspectY, so 4 and 3 gives
			// aspectX 4 and aspectY 3.
			final Intent cropIntent = new Intent(mActivity, CropImageActivity.class)
					.putExtra("image-source-file", imgSrc)
					.putExtra("image-dest-file", cameraFile.getAbsolutePath())
					.putExtra("scale", false)
					.putExtra("scaleUpIfNeeded", false)
					.putExtra("aspectX", hTarget)
					.putExtra("aspectY", wTarget).putExtra("isFixedProportion", true);
			mActivity.startActivityForResult(cropIntent,
					10013);
		}

	}

	/**
	 * 插入真实语音标签
	 *
	 * @param filePath
	 * @param imagePath
	 */
	public void insertVoiceIcon(String filePath, String imagePath) {
		// The audio file path is the first argument, the middle argument is an empty string, and
		// the icon image path is the third.
		diaryWriteViewer.loadUrl("javascript:zss_editor.insertVideoImage("
				+ "'" + escapeJs(filePath) + "','','" + escapeJs(imagePath) + "')");
	}

	/***
	 * 插入文字到光标处
	 *
	 * @param text
	 */
	public void insertText(String text) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.insertText('" + escapeJs(text)
				+ "')");
	}

	public void copyExit() {
		diaryWriteViewer.loadUrl("javascript:cj_editor.img_tool_clear_newpic()");
	}

	/**
	 * 完成音频的播放
	 */
	public void completionPlay() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.stopvideo()");

	}

	/**
	 * 段落设置
	 */
	public void setTextSpacingStyle(String style) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setParagraphStyle('"
				+ escapeJs(style) + "')");
	}

	/**
	 * 字间距
	 *
	 * @param level
	 */
	public void setLetterSpacing(String level) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setLetterSpacing('"
				+ escapeJs(level) + "')");
	}

	/**
	 * 行高
	 *
	 * @param level
	 */
	public void setLineHeight(String level) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setLineHeight('" + escapeJs(level)
				+ "')");
	}

	/**
	 * 类
	 *
	 * @param style
	 */
	public void setParagraphClass(String style) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setParagraphClass('"
				+ escapeJs(style) + "')");
	}

	/**
	 * 标题赋值
	 */
	public void loadTitleValue(Context context, String titleStr,
							   String time, String lock) {
		// Unlike most calls, the four arguments are double-quoted. The first comes from the
		// template_title string resource, followed by the title, time and lock values.
		diaryWriteViewer.loadUrl("javascript:zss_editor.init_title(\""
				+ escapeJs(context.getResources().getString(R.string.template_title))
				+ "\",\"" + escapeJs(titleStr) + "\", \"" + escapeJs(time) + "\", \"" + escapeJs(lock) + "\")");
	}

	/**
	 * 编辑器获得焦点
	 */
	public void loadWhoTouchFocus() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.getEditorConfig()");

	}

	public void getHtml() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.getHTML()");
	}
	public void getHtmlContent() {
		// Wraps the html element's innerHTML in head tags and passes it to the page's
		// window.local_obj.showSource. This is the only call here that ships page content out
		// directly.
		diaryWriteViewer.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	}
	public void getHtmlAndroid() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.getHTMLAndroid()");
	}
	public void getHtmlForEditor() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.getAndroidAllData()");
	}

	/**
	 * 聚集焦点输入内容
	 */
	public void focusEditor() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.focusEditor()");
	}

	/**
	 * load title,content at js
	 *
	 * @param html
	 */
	public void loadHtml(String html) {
		diaryWriteViewer.loadUrl("javascript:zss_editor.setHTML('" + escapeJs(html) + "')");
	}

	/**
	 * 滚动到最下方
	 */
	public void scrollToEnd() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.scrollToEnd()");
	}

	/**
	 * 统计全部
	 */
	public void countAll() {
		diaryWriteViewer.loadUrl("javascript:zss_editor.countAll()");
	}

	/***
	 * 重新加载时间
	 */
	public void reloadTime(long time) {
		// The long is placed inside quotes, so 42 reaches yjreloadtime as the string '42'. Digits
		// need no escaping.
		diaryWriteViewer.loadUrl("javascript:yjreloadtime('" + time + "')");
	}

	/***
	 * 重新加载图片
	 *
	 * @param sice
	 * @param path
	 */
	public void reloadImg(String sice, String path) {
		// Both values are escaped and passed in order, size text first and then the path.
		diaryWriteViewer.loadUrl("javascript:zss_editor.img_tool_reload('"
				+ escapeJs(sice) + "','" + escapeJs(path) + "')");
	}

}
