// The project's customised copy of the sticky-grid adapter (com.tonicartos:stickygridheaders 1.0.1 has a class of
// this name without these members): it shadows the jar's class and lists the templates of TemplateSelectActivity
// under their category headers.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldario.app.unit.activity.TemplateDetailActivity;
import com.weldario.app.unit.activity.TemplateSelectActivity;
import com.weldario.mark.model.entity.TemplateConfigInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.webeditor.downloadmanager.DownloadInfo;
import com.weldario.webeditor.downloadmanager.DownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Templates (TemplateInfo) in a sticky-header grid: one header per category, the item shows the template's name,
 * the selected template (by protocol name) is highlighted. Tapping a downloaded template selects it as
 * TemplateSelectActivity's template; tapping one that is not downloaded (or locked) opens TemplateDetailActivity
 * on it to download or unlock it.
 */
public class StickyGridHeadersSimpleArrayAdapter<T> extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFF3FA9F5;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mHeaderResId;
    private final int mItemResId;
    private List<T> mItems = new ArrayList<T>();
    /** category of each item -> header id, numbered in the order the categories appear */
    private final HashMap<String, Long> mHeaderIds = new HashMap<String, Long>();
    private String mSelectName = "";

    public StickyGridHeadersSimpleArrayAdapter(Context context, int headerResId, int itemResId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mHeaderResId = headerResId;
        mItemResId = itemResId;
    }

    /**
     * Highlights the template with this protocol name.
     */
    public void setSelectPosition(String templateName) {
        mSelectName = templateName == null ? "" : templateName;
        notifyDataSetChanged();
    }

    /**
     * Shows these templates; templates of one category must follow each other.
     */
    public void setTemplateList(List<? extends T> list) {
        mItems = new ArrayList<T>(list);
        mHeaderIds.clear();
        for (T item : mItems) {
            String category = categoryOf(item);
            if (!mHeaderIds.containsKey(category)) {
                mHeaderIds.put(category, (long) mHeaderIds.size());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        return mHeaderIds.get(categoryOf(getItem(position)));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mHeaderResId, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(categoryName(getItem(position)));
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() != this) {
            convertView = mInflater.inflate(mItemResId, parent, false);
            convertView.setTag(this);
        }
        TemplateInfo info = (TemplateInfo) getItem(position);
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(info.template_name);
        text.setTextColor(mSelectName.equals(info.protocol_name) ? COLOR_SELECTED : COLOR_NORMAL);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTemplateClick(position);
            }
        });
        return convertView;
    }

    private void onTemplateClick(int position) {
        TemplateInfo info = (TemplateInfo) getItem(position);
        DownloadInfo downloadInfo = DownloadManager.getInstance().initInfo(info);
        if (downloadInfo.getState() == DownloadManager.STATE_FINISH) {
            TemplateSelectActivity.templateName = info.protocol_name;
            setSelectPosition(info.protocol_name);
        } else {
            ArrayList<TemplateInfo> templates = new ArrayList<TemplateInfo>();
            for (T item : mItems) {
                templates.add((TemplateInfo) item);
            }
            Intent intent = new Intent(mContext, TemplateDetailActivity.class);
            intent.putExtra("list", templates);
            intent.putExtra("index", position);
            mContext.startActivity(intent);
        }
    }

    /**
     * A template's category: its "type" when it is listed in a virtual category (new templates), else its
     * template_id (the server groups templates by it).
     */
    private static String categoryOf(Object item) {
        TemplateInfo info = (TemplateInfo) item;
        return info.type != null && !info.type.isEmpty() ? info.type : info.template_id;
    }

    /**
     * The name the server gives the item's category ("configuer" of the template or theme list).
     */
    private static String categoryName(Object item) {
        String category = categoryOf(item);
        ArrayList<?> configs = DownloadManager.isTheme ? TemplateManager.getThemeConfig() : TemplateManager.getTemplateConfig();
        for (Object config : configs) {
            TemplateConfigInfo info = (TemplateConfigInfo) config;
            if (category.equals(info.type)) {
                return info.name;
            }
        }
        String typeName = ((TemplateInfo) item).type_name;
        return typeName != null && !typeName.isEmpty() ? typeName : category;
    }
}
