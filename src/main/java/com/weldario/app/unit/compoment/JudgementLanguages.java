/*
 * Lazily creates one instance and decides the language version by comparing the application's main
 * action with the English action string; the H5 base address and the VIP date text both branch on
 * that comparison.
 */
package com.weldario.app.unit.compoment;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.utils.CommUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 判断语言版本的类
 */
public class JudgementLanguages {
    private static JudgementLanguages mInstance;

    public static JudgementLanguages getInstance() {
        if (null == mInstance) {
            synchronized (JudgementLanguages.class) {
                // Checked again inside the lock so two threads that both pass the first check
                // still create only one instance.
                if (null == mInstance) {
                    mInstance = new JudgementLanguages();
                }
            }
        }
        return mInstance;
    }

    private JudgementLanguages() {

    }

    public boolean isEnVersion() {
        return "com.weldario.app.en.note.MAIN".equals(YinjiApplication.getmMainAction());
    }

    public String getH5Base() {
        if ("com.weldario.app.en.note.MAIN".equals(YinjiApplication.getmMainAction())) {
            return "https://m.usa.yournotes.example/";
        } else {
            return "https://m.yournotes.example/";
        }
    }

    /**
     * 不支持中文，非英文版本返回空字符串
     */
    public static String getVIPDateFormat(String time) {
        // Parsed in every case, though only the English branch uses it; the output gives the day,
        // short month name, year and 24-hour time.
        long date = CommUtils.stringToTime(time, "yyyy-MM-dd hh:mm:ss");
        String s = "";
        if ("com.weldario.app.en.note.MAIN".equals(YinjiApplication.getmMainAction())) {
            //英文日期显示
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy , HH:mm", Locale.ENGLISH);
            s = sdf.format(new Date(date));
        }
        return s;
    }
}
