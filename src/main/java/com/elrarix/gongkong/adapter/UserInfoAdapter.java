/*
 * Binds UserInfo items to rows showing a rounded avatar, a nickname, a score and an email. Avatars
 * load through an image loader whose options are built once in the constructor and reused by every
 * row. A user without a face path gets a bundled default picture. A relative face path is made
 * absolute and saved back onto the item.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.UserInfo;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class UserInfoAdapter extends ArrayAdapter<UserInfo> {
    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public UserInfoAdapter(Context context, int resource, List<UserInfo> objects) {
        super(context, resource, objects);
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // RoundedBitmapDisplayer(200) draws each loaded bitmap with a corner radius of 200 pixels.
        // The default avatar is rounded the same way because it also goes through the loader.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo userInfo = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.pic = (ImageView) view.findViewById(R.id.item_user_img);
            holder.name = (TextView) view.findViewById(R.id.item_user_name);
            holder.score = (TextView) view.findViewById(R.id.item_user_score);
            holder.email = (TextView) view.findViewById(R.id.item_user_email);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if (userInfo.getFace() == null || "".equals(userInfo.getFace())) {
            imageLoader.displayImage("drawable://" + R.mipmap.default_headpic, holder.pic, options);
        } else {
            // A scheme found anywhere in the string means the path is used unchanged. Otherwise
            // the fixed host is prepended and the result is stored with setFace, so later binds of
            // the same item do not add the prefix again.
            if (!userInfo.getFace().contains("http://") && !userInfo.getFace().contains("https://")) {
                userInfo.setFace("http://images.catalog.example" + userInfo.getFace());
            }
            imageLoader.displayImage(userInfo.getFace(), holder.pic, options);
        }
        holder.name.setText(userInfo.getNickname());
        // The score and the email are appended to fixed label prefixes by string concatenation, so
        // a null value shows up as the text "null".
        holder.score.setText("\u79ef\u5206\uff1a" + userInfo.getScore());
        holder.email.setText("\u90ae\u7bb1\uff1a" + userInfo.getEmail());
        return view;
    }

    class ViewHolder {
        ImageView pic;
        TextView name;
        TextView score;
        TextView email;
    }
}
