/*
 * Lets an editor report the maximum number of pictures it accepts.
 */
package com.weldario.webeditor.compoment;

public interface IWebTemplateEditor{
		/**
		 * 获取图片的最大张数
		 */
		public int getMaxPicSize();
}
