/*
 * Binds each Comment2 to a row with the commenter's avatar, nickname, date and text. Rows are
 * recycled through a holder stored in the row's tag. Avatars load through the shared caching image
 * loader. A face path that lacks a scheme is turned into a full address on the comment object
 * itself, so the rewrite happens at most once per comment.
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
import com.elrarix.gongkong.bean.Comment2;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.TimeFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<Comment2> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CommentAdapter(Context context, int resource, List<Comment2> objects) {
        super(context, resource, objects);
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Caching and scaling match the other adapters. RoundedBitmapDisplayer also rounds avatar
        // corners with a 200 px radius. A comment without a face shows the row's default head
        // picture.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(200))
                .showImageForEmptyUri(R.mipmap.default_headpic)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment2 comment = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Only a freshly inflated row needs its four child views looked up. A recycled row takes
        // them from its tag, so the tag must always hold this adapter's ViewHolder.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.headpic = (ImageView) view.findViewById(R.id.comment_item_headpic);
            viewHolder.name = (TextView) view.findViewById(R.id.comment_item_nickname);
            viewHolder.date = (TextView) view.findViewById(R.id.comment_item_date);
            viewHolder.comment = (TextView) view.findViewById(R.id.comment_item_content);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (comment.getFace() != null && !"".equals(comment.getFace())) {
            // The check looks for the scheme anywhere in the string, not only at its start. A path
            // such as "/u/1.png" becomes the media host followed by "/u/1.png", and the result is
            // stored back through setFace.
            if (!comment.getFace().contains("http://") && !comment.getFace().contains("https://")) {
                comment.setFace("http://media.example" + comment.getFace());
            }
            imageLoader.displayImage(comment.getFace(), viewHolder.headpic, options);
        } else {
            // Handing null to the loader, rather than skipping the call, keeps a recycled row from
            // showing the previous commenter's avatar.
            imageLoader.displayImage(null, viewHolder.headpic, options);
        }
        viewHolder.name.setText(comment.getNickname());
        // Multiplying by 1000L treats the stored time as seconds and gives milliseconds in long
        // arithmetic. A value such as 1500000000 times 1000 would overflow an int but fits in a
        // long.
        viewHolder.date.setText(TimeFormat.formatDate(comment.getTime() * 1000L, "yyyy-MM-dd"));
        viewHolder.comment.setText(comment.getContent());
        return view;
    }

    class ViewHolder{
        ImageView headpic;
        TextView name;
        TextView date;
        TextView comment;
    }
}
