package com.weldario.webeditor.toolbar;

/**
 * Lets a toolbar accept a YjToolbarListener. Each callback receives the id of the button that was
 * pressed.
 */
public interface ToolbarListener {

    /**
     * 底部按钮监听
     */
    interface YjToolbarListener {
        /**
         * 图片
         *
         * @param id
         */
        void showSelectPic(int id);

        /**
         * 录音
         *
         * @param id
         */
        void showSelectRecord(int id);

        /**
         * 模板
         *
         * @param id
         */
        void showSelectTemplate(int id);

        /**
         * 表情
         *
         * @param id
         */
        void showSelectEmoj(int id);

        /**
         * 字号+颜色
         *
         * @param id
         */
        void showSelectSizeAndColor(int id);

        /**
         * 键盘切换
         *
         * @param id
         */
        void showBoardKey(int id);
    }

    /**
     * Replaces any earlier listener. In HorizontalYJToolbar, passing null makes button clicks do
     * nothing.
     */
    void setToolbarListener(ToolbarListener.YjToolbarListener listener);
}
