/*
 * Lists font names as text cells, each labelled with a display name when one is mapped and drawn
 * in its own typeface when the font file is on disk. Availability is checked from
 * ResourceManager.FONT_PATH on every bind, so a font that arrives later shows at full opacity
 * after the next notifyDataSetChanged. setSelectPosition stores the selected name, which is
 * compared as a string with each item to colour that cell's text and border.
 */
package com.weldario.webeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 字体选择：每格显示字体名（已下载的字体用该字体显示，未下载的半透明），选中的一格带描边
 */
public class FontGridViewAdapter extends BaseAdapter {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#3FA9F5");
    /**
     * Display labels for known names; any other name is shown as it is.
     */
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        LABELS.put("def", "Default");
        LABELS.put("young", "Youyuan");
        LABELS.put("kai", "Kaiti");
        LABELS.put("xingkai", "Xingkai");
    }

    private Context context;
    /** 字体名，即 FONT_PATH 下的 "名字.ttf" */
    private ArrayList<String> fonts;
    /**
     * Matched by name rather than position, so the selection does not depend on list order; it
     * starts on the default font.
     */
    private String selectName = "def";
    private final float density;

    public FontGridViewAdapter(Context context, ArrayList<String> fonts) {
        this.context = context;
        this.fonts = fonts;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 选中某个字体（按名字）
     */
    public void setSelectPosition(String fontName) {
        selectName = fontName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public String getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        }
        String name = fonts.get(position);
        String label = LABELS.get(name);
        textView.setText(label != null ? label : name);

        File fontFile = new File(ResourceManager.FONT_PATH + File.separator + name + ".ttf");
        // The def font needs no file; any other font counts as available only when its .ttf exists
        // and is non-empty.
        boolean available = "def".equals(name) || (fontFile.exists() && fontFile.length() > 0);
        Typeface typeface = Typeface.DEFAULT;
        if (available && !"def".equals(name)) {
            try {
                // A file that cannot be loaded falls back to the default typeface instead of
                // ending the bind with an exception.
                typeface = Typeface.createFromFile(fontFile);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        textView.setTypeface(typeface);
        // Fonts that are not on disk are dimmed to half opacity.
        textView.setAlpha(available ? 1f : 0.5f);

        boolean selected = name.equals(selectName);
        textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        // A new background is built on every bind, since the border colour depends on the
        // selection state.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(4 * density);
        bg.setColor(Color.TRANSPARENT);
        // The border is at least 1px, and about 1dp on denser screens.
        bg.setStroke((int) Math.max(1, density), selected ? COLOR_SELECTED : Color.parseColor("#E5E5E5"));
        textView.setBackground(bg);
        return textView;
    }
}
