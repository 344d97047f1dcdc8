/*
 * Backs a ListView of feedback notes, rendering each NoteDataInfo as a dated message with a sender
 * name, an avatar, a text colour and an optional first picture. getView reuses row views through a
 * ViewHolder kept in the view's tag, then works out the sender from the note's friend lists.
 * Entries matching the support sender string get the support name, the launcher icon and green
 * text. Anything else shows the signed-in user's nickname and profile avatar. Tapping a row opens
 * FeedBackViewActivity with the note's dataId and a tag extra.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.FeedBackViewActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.util.List;

public class FeedBackListAdapter extends BaseAdapter {
    private Context mContext;
    private List<NoteDataInfo> mList;

    public FeedBackListAdapter(List<NoteDataInfo> list, Context context){
        mContext = context;
        mList = list;
    }

    /**
     * Replacing the list triggers notifyDataSetChanged, so the ListView recounts and redraws its
     * rows at once; getCount and getItem treat a null list as empty.
     */
    public void setList(List<NoteDataInfo> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // When a row is first built its child views are looked up once and stored in the tag;
        // recycled rows skip the lookups and read the holder back.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_diary_list, null, false);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_feedback_content = (TextView) convertView.findViewById(R.id.tv_feedback_content);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.iv_user_icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
            holder.iv_feedback_pic = (ImageView) convertView.findViewById(R.id.iv_feedback_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final NoteDataInfo dataInfo = mList.get(position);
        if(!dataInfo.dataDescribe.isEmpty()) {
            holder.tv_feedback_content.setText(dataInfo.dataDescribe);
        } else {
            // Clearing the text explicitly keeps a recycled row from showing the previous note's
            // text.
            holder.tv_feedback_content.setText("");
        }
        //对应用户信息
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The user and profile are fetched for every row. With no signed-in user the profile stays
        // null, and the avatar path below becomes just the file scheme prefix.
        ProfileInfo profileInfo = userInfo == null ? null : ProfileManager.getProfile(userInfo.userid);
        String date = CommUtils.formatDate(dataInfo.createTime, mContext.getString(R.string.feedback_list_date_format));
        holder.tv_date.setText(date);
        //头像处理
        if(dataInfo.fromFriendList !=null && dataInfo.fromFriendList.size()>0){
            for (String s :dataInfo.fromFriendList){
                if(s.contains("feedback@support.example")){
                    holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.grass_green));
                    holder.tv_user_name.setText(R.string.feedback_xiao_yin);
                    holder.iv_user_icon.setImageResource(R.mipmap.ic_launcher);

                }else{
                    if(NightModeToggle.getState()){
                        holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.grey_white));
                    }else{
                        holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.deep_grey_white));
                    }
                    String name = mContext.getString(R.string.feedback_me);
                    if(userInfo != null && !userInfo.nickname.equals("")){
                        name = userInfo.nickname;
                    }
                    holder.tv_user_name.setText(name);
                    GlideImageLoader.displayImage("file://" + (profileInfo == null ? "" : profileInfo.headImg), holder.iv_user_icon);

                }
            }

        }else{
            // Here the check is List.contains, which needs an element equal to the support sender
            // string, not one that merely contains it.
            if(dataInfo.toFriendList.contains("feedback@support.example")){
                holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.grass_green));
                holder.tv_user_name.setText(R.string.feedback_xiao_yin);
                holder.iv_user_icon.setImageResource(R.mipmap.ic_launcher);
            }else{
                // The text colour is set in every branch, since a recycled row keeps whatever
                // colour the previous note left.
                if(NightModeToggle.getState()){
                    holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.grey_white));
                }else{
                    holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.deep_grey_white));
                }
                String name = mContext.getString(R.string.feedback_me);
                if(userInfo != null && !userInfo.nickname.equals("")){
                    name = userInfo.nickname;
                }
                holder.tv_user_name.setText(name);
                GlideImageLoader.displayImage("file://" + (profileInfo == null ? "" : profileInfo.headImg),holder.iv_user_icon);
            }
        }

        //图片
        String firstPicPath = NoteWorker.getFirstPicPath(dataInfo);
        // When getFirstPicPath returns null the picture is hidden with GONE so the row collapses;
        // otherwise the local file is loaded through GlideImageLoader with a file URI.
        if(firstPicPath != null){
            holder.iv_feedback_pic.setVisibility(View.VISIBLE);
            GlideImageLoader.displayImage("file://" + firstPicPath,holder.iv_feedback_pic);
        }else{
            holder.iv_feedback_pic.setVisibility(View.GONE);
        }
        // A new listener is attached on each call, so the captured dataInfo matches the row now
        // shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedBackViewActivity.class);
                intent.putExtra("dataId",dataInfo.dataId);
                intent.putExtra("tag","feedback");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder{
        TextView tv_date;
        TextView tv_feedback_content;
        TextView tv_user_name;
        ImageView iv_feedback_pic;
        ImageView iv_user_icon;
    }
}
