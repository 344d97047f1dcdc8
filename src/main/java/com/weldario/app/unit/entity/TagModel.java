/*
 * Tag with a usage count and data id, sorted by a pinyin key that the constructor derives from its
 * name.
 */
package com.weldario.app.unit.entity;

import com.weldario.app.unit.util.PinYinUtil;

/**
 * 标签model
 */
public class TagModel implements Comparable<TagModel>{

	public TagModel(int count,String title,String dataId) {
		super();
		this.tagCount = count;
		this.tagName = title;
		this.data_id = dataId;
		this.tagPinyin = setTagLetter(tagName);
	}
	
	public String data_id = "";
	public int tagCount = 0;
	public String tagName = "";
	public String tagPinyin = "";
	
	/**
	 * Uses the upper-cased title when conversion yields null or empty, e.g. "abc" would then sort
	 * as "ABC".
	 */
	private String setTagLetter(String title) {
		String pString = PinYinUtil.toPinyin(title); // 将汉字转换成拼音，然后生成对应的字母
		if(null == pString || pString.isEmpty())
			pString = title.toUpperCase();
		return pString;
	}

	@Override
	public int compareTo(TagModel tag) {
		return this.tagPinyin.compareTo(tag.tagPinyin);
	}

}
