/*
 * Describes one settings-list row and holds the static item lists such rows come from. Each
 * constant is a single-quoted, JSON-like text whose 'data' array holds objects with name, tag and
 * icon keys matching the fields here. Name and icon carry Android resource ids written as decimal
 * numbers, not text or images. The counting constructor turns positive message and feedback counts
 * into badge flags and strings, and callers set the other flags.
 */
package com.weldario.app.unit.entity;

import com.weldario.app.unit.R;

import java.io.Serializable;

public class PropertyModel implements Serializable {
	
	public boolean isNight;   // 是否夜间模式
	/**
	 * Drawable resource id, the same kind of value as the 'icon' entries below.
	 */
	public int icon;
	public String name;
	/**
	 * Key that identifies the row; the constants use values such as 'settings' or 'recycleBin'.
	 */
	public String tag;				
	public boolean isItemNightMode;
	public boolean visiable;  // 是否可见
	public boolean focusable;
	
	/**
	 * Set only by the counting constructor, and only when the count is above zero.
	 */
	public boolean hasMessage;
	/**
	 * Badge text; null unless the constructor got a count above zero.
	 */
	public String messageCount;
	public boolean hasFeedback;
	public String feedbackCount;
	
	/**
	 * Only counts above zero set a badge: count 3 and feedback 0 give hasMessage true,
	 * messageCount "3", hasFeedback false and feedbackCount null.
	 */
	public PropertyModel(int count, int feedback) {
		super();
		if (count > 0) {
			this.hasMessage = true;
			this.messageCount = count + "";
		}
		if (feedback > 0) {
			this.hasFeedback = true;
			this.feedbackCount = feedback + "";
		}
	}
	
	public void setIcon(int icon){
		
	}
	
	/**
	 * Leaves every flag false and every string null.
	 */
	public PropertyModel() {
		super();
	}

	/**
	 * Returns Object's default class-and-hash text, so logging a row shows none of its fields.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
	
	/**
	 * Two entries, settings and recycleBin. Name and icon are int ids concatenated as text, so a
	 * reader has to parse them back to ints before resolving the string or drawable. The single
	 * quotes need a lenient parser, since standard JSON allows only double quotes.
	 */
	public static final String INTERNATIONAL_FIRST = "{'data':[{'name':'" + R.string.account_settings
			+ "',           'tag':'settings',           'icon':'" + R.mipmap.sys_settings + "'},{'name':'"
			+ R.string.recycle_bin + "',                'tag':'recycleBin',            'icon':'"
			+ R.mipmap.sys_recycle_bin + "'}]}";
	
	/**
	 * Six entries, palaces through notebookSetup. The runs of spaces sit between values, so a
	 * parser treats them as whitespace and the data is unchanged.
	 */
	public static final String INTERNATIONAL_SECOND = "{'data':[{'name':'" + R.string.main_style
			+ "',                 'tag':'palaces',            'icon':'" + R.mipmap.sys_palaces_style + "'},{'name':'"
			+ R.string.notebook_password + "',          'tag':'notebookPassword',   'icon':'"
			+ R.mipmap.sys_notebook_password + "'},{'name':'" + R.string.software_password
			+ "',          'tag':'softwarePassword',   'icon':'" + R.mipmap.sys_gesture + "'},{'name':'"
			+ R.string.editor_default_settings + "',    'tag':'editorSetup',        'icon':'"
			+ R.mipmap.sys_notebook_default_style + "'},{'name':'" + R.string.diary_editor_default_settings
			+ "',    'tag':'diaryEditorSetup',        'icon':'" + R.mipmap.sys_diary_default_style + "'},{'name':'"
			+ R.string.notebook_default_settings + "',  'tag':'notebookSetup',      'icon':'"
			+ R.mipmap.sys_default_notebook + "'}]}";
	
	/**
	 * Four entries: nightStyle, downloadManager, batchesExport and waterMark.
	 */
	public static final String INTERNATIONAL_THIRD = "{'data':[{'name':'" + R.string.night_mode
			+ "',                 'tag':'nightStyle',              'icon':'" + R.mipmap.sys_night + "'},{'name':'"
			+ R.string.download_management + "',        'tag':'downloadManager',     'icon':'"
			+ R.mipmap.sys_download_manage + "'},{'name':'" + R.string.batches_export
			+ "',             'tag':'batchesExport',      'icon':'" + R.mipmap.sys_batches_export + "'},{'name':'"
			+ R.string.water_mark + "',                 'tag':'waterMark',      'icon':'" + R.mipmap.sys_water_mark
			+ "'}]}";
	
	/**
	 * Two entries, feedback and aboutUs. Together with the three lists above they hold 14 items.
	 */
	public static final String INTERNATIONAL_FOURTH = "{'data':[{'name':'" + R.string.feedback
			+ "',                   'tag':'feedback',           'icon':'" + R.mipmap.sys_feedback + "'},{'name':'"
			+ R.string.about_us + "',                   'tag':'aboutUs',            'icon':'" + R.mipmap.sys_about_us
			+ "'}]}";
	
	/**
	 * Sixteen entries; against the four INTERNATIONAL lists it adds scoopBottle, favorite,
	 * pluginManager and remindWrite, and leaves feedback and aboutUs to SYSTEM_ITEM_TWO_JSON.
	 */
	public static final String SYSTEM_ITEM_JSON = "{'data':[{'name':'" + R.string.scoop_bottle
			+ "',                 'tag':'scoopBottle',      'icon':'" + R.mipmap.sys_scoop_bottle + "'},{'name':'"
			+ R.string.account_settings + "',           'tag':'settings',           'icon':'" + R.mipmap.sys_settings
			+ "'},{'name':'" + R.string.collection_assistant + "',       'tag':'favorite',           'icon':'"
			+ R.mipmap.sys_favorite_method + "'},{'name':'" + R.string.recycle_bin
			+ "',                'tag':'recycleBin',            'icon':'" + R.mipmap.sys_recycle_bin + "'},{'name':'"
			+ R.string.software_password + "',          'tag':'softwarePassword',   'icon':'" + R.mipmap.sys_gesture
			+ "'},{'name':'" + R.string.notebook_password + "',          'tag':'notebookPassword',   'icon':'"
			+ R.mipmap.sys_notebook_password + "'},{'name':'" + R.string.main_style
			+ "',                 'tag':'palaces',            'icon':'" + R.mipmap.sys_palaces_style + "'},{'name':'"
			+ R.string.editor_default_settings + "',    'tag':'editorSetup',        'icon':'"
			+ R.mipmap.sys_notebook_default_style + "'},{'name':'" + R.string.diary_editor_default_settings
			+ "',    'tag':'diaryEditorSetup',        'icon':'" + R.mipmap.sys_diary_default_style + "'},{'name':'"
			+ R.string.notebook_default_settings + "',  'tag':'notebookSetup',      'icon':'"
			+ R.mipmap.sys_default_notebook + "'},{'name':'" + R.string.night_mode
			+ "',                 'tag':'nightStyle',              'icon':'" + R.mipmap.sys_night + "'},{'name':'"
			+ R.string.download_management + "',        'tag':'downloadManager',     'icon':'"
			+ R.mipmap.sys_download_manage + "'},{'name':'" + R.string.plugin_management
			+ "',          'tag':'pluginManager',       'icon':'" + R.mipmap.sys_plugin_manage + "'},{'name':'"
			+ R.string.batches_export + "',             'tag':'batchesExport',      'icon':'"
			+ R.mipmap.sys_batches_export + "'},{'name':'" + R.string.water_mark
			+ "',                 'tag':'waterMark',      'icon':'" + R.mipmap.sys_water_mark + "'},{'name':'"
			+ R.string.remind_write + "',                 'tag':'remindWrite',      'icon':'" + R.mipmap.sys_wx_remind
			+ "'}]}";
			
	/**
	 * Seven-entry companion list: feedback, helper, activities, wechatPublic, share, aboutUs and
	 * opinions.
	 */
	public static final String SYSTEM_ITEM_TWO_JSON = "{'data':[{'name':'" + R.string.feedback
			+ "',                   'tag':'feedback',           'icon':'" + R.mipmap.sys_feedback + "'},{'name':'"
			+ R.string.helper + "',                     'tag':'helper',             'icon':'" + R.mipmap.sys_helper
			+ "'},{'name':'" + R.string.activities + "',                 'tag':'activities',         'icon':'"
			+ R.mipmap.sys_activities + "'},{'name':'" + R.string.wechat_public
			+ "',              'tag':'wechatPublic',       'icon':'" + R.mipmap.sys_wechat_public + "'},{'name':'"
			+ R.string.share_diary + "',                'tag':'share',              'icon':'" + R.mipmap.sys_share
			+ "'},{'name':'" + R.string.about_us + "',                   'tag':'aboutUs',            'icon':'"
			+ R.mipmap.sys_about_us + "'},{'name':'" + R.string.opinions
			+ "',                   'tag':'opinions',           'icon':'" + R.mipmap.sys_opinions + "'} ]}";

	/**
	 * Fifteen entries that merge both halves into one list. It keeps feedback, wechatPublic and
	 * aboutUs inline, adds upgrade, and has no favorite, editorSetup, diaryEditorSetup, nightStyle
	 * or remindWrite entry.
	 */
	public static final String SYSTEM_ITEM_JSON_ARTICLE = "{'data':[{'name':'" + R.string.scoop_bottle
			+ "',                 'tag':'scoopBottle',      'icon':'" + R.mipmap.sys_scoop_bottle + "'},{'name':'"
			+ R.string.account_settings + "',           'tag':'settings',           'icon':'" + R.mipmap.sys_settings
			+ "'},{'name':'" + R.string.recycle_bin + "',                'tag':'recycleBin',            'icon':'"
			+ R.mipmap.sys_recycle_bin + "'},{'name':'" + R.string.main_style
			+ "',                 'tag':'palaces',            'icon':'" + R.mipmap.sys_palaces_style + "'},{'name':'"
			+ R.string.water_mark + "',                 'tag':'waterMark',      'icon':'" + R.mipmap.sys_water_mark
			+ "'},{'name':'" + R.string.software_password + "',          'tag':'softwarePassword',   'icon':'"
			+ R.mipmap.sys_gesture + "'},{'name':'" + R.string.notebook_password
			+ "',          'tag':'notebookPassword',   'icon':'" + R.mipmap.sys_notebook_password + "'},{'name':'"
			+ R.string.plugin_management + "',          'tag':'pluginManager',       'icon':'"
			+ R.mipmap.sys_plugin_manage + "'},{'name':'" + R.string.download_management
			+ "',        'tag':'downloadManager',     'icon':'" + R.mipmap.sys_download_manage + "'},{'name':'"
			+ R.string.batches_export + "',             'tag':'batchesExport',      'icon':'"
			+ R.mipmap.sys_batches_export + "'},{'name':'" + R.string.notebook_default_settings
			+ "',  'tag':'notebookSetup',      'icon':'" + R.mipmap.sys_default_notebook + "'},{'name':'"
			+ R.string.wechat_public + "',              'tag':'wechatPublic',       'icon':'"
			+ R.mipmap.sys_wechat_public + "'},{'name':'" + R.string.feedback
			+ "',                   'tag':'feedback',           'icon':'" + R.mipmap.sys_feedback + "'},{'name':'"
			+ R.string.about_us + "',                   'tag':'aboutUs',            'icon':'" + R.mipmap.sys_about_us
			+ "'}, {'name':'" + R.string.upgrade + "',                 'tag':'upgrade',      'icon':'"
			+ R.mipmap.sys_upgrade + "'}]}";

	/**
	 * Fifteen entries: SYSTEM_ITEM_JSON in the same order with favorite and editorSetup removed
	 * and upgrade appended (16 - 2 + 1).
	 */
	public static final String SYSTEM_ITEM_JSON_DIARY = "{'data':[{'name':'" + R.string.scoop_bottle
			+ "',                 'tag':'scoopBottle',      'icon':'" + R.mipmap.sys_scoop_bottle + "'},{'name':'"
			+ R.string.account_settings + "',           'tag':'settings',           'icon':'" + R.mipmap.sys_settings
			+ "'},{'name':'" + R.string.recycle_bin + "',                'tag':'recycleBin',            'icon':'"
			+ R.mipmap.sys_recycle_bin + "'},{'name':'" + R.string.software_password
			+ "',          'tag':'softwarePassword',   'icon':'" + R.mipmap.sys_gesture + "'},{'name':'"
			+ R.string.notebook_password + "',          'tag':'notebookPassword',   'icon':'"
			+ R.mipmap.sys_notebook_password + "'},{'name':'" + R.string.main_style
			+ "',                 'tag':'palaces',            'icon':'" + R.mipmap.sys_palaces_style + "'},{'name':'"
			+ R.string.diary_editor_default_settings + "',    'tag':'diaryEditorSetup',        'icon':'"
			+ R.mipmap.sys_diary_default_style + "'},{'name':'" + R.string.notebook_default_settings
			+ "',  'tag':'notebookSetup',      'icon':'" + R.mipmap.sys_default_notebook + "'},{'name':'"
			+ R.string.night_mode + "',                 'tag':'nightStyle',              'icon':'" + R.mipmap.sys_night
			+ "'},{'name':'" + R.string.download_management + "',        'tag':'downloadManager',     'icon':'"
			+ R.mipmap.sys_download_manage + "'},{'name':'" + R.string.plugin_management
			+ "',          'tag':'pluginManager',       'icon':'" + R.mipmap.sys_plugin_manage + "'},{'name':'"
			+ R.string.batches_export + "',             'tag':'batchesExport',      'icon':'"
			+ R.mipmap.sys_batches_export + "'},{'name':'" + R.string.water_mark
			+ "',                 'tag':'waterMark',      'icon':'" + R.mipmap.sys_water_mark + "'},{'name':'"
			+ R.string.remind_write + "',                 'tag':'remindWrite',      'icon':'" + R.mipmap.sys_wx_remind
			+ "'},{'name':'" + R.string.upgrade + "',                 'tag':'upgrade',      'icon':'"
			+ R.mipmap.sys_upgrade + "'}]}";

	/**
	 * Three-entry companion list, feedback, wechatPublic and aboutUs, all also found in
	 * SYSTEM_ITEM_TWO_JSON.
	 */
	public static final String SYSTEM_ITEM_JSON_DIARY_TWO = "{'data':[{'name':'" + R.string.feedback
			+ "',                   'tag':'feedback',           'icon':'" + R.mipmap.sys_feedback + "'},{'name':'"
			+ R.string.wechat_public + "',              'tag':'wechatPublic',       'icon':'"
			+ R.mipmap.sys_wechat_public + "'},{'name':'" + R.string.about_us
			+ "',                   'tag':'aboutUs',            'icon':'" + R.mipmap.sys_about_us + "'}]}";
}
