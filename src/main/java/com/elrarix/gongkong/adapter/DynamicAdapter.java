/*
 * Fills list rows with Dynamic items: an optional thumbnail, a title, a body text and a formatted
 * time. getView recycles rows through a ViewHolder kept in the view tag. Thumbnails load through
 * an image loader whose options are built once in the constructor. A relative thumbnail path is
 * turned into an absolute URL and written back onto the item itself.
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
import com.elrarix.gongkong.bean.Dynamic;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class DynamicAdapter extends ArrayAdapter<Dynamic> {
    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public DynamicAdapter(Context context, int resource, List<Dynamic> objects) {
        super(context, resource, objects);
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Dynamic dynamic = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.pic = (ImageView) view.findViewById(R.id.item_dynamic_img);
            holder.title = (TextView) view.findViewById(R.id.item_dynamic_title);
            holder.detail = (TextView) view.findViewById(R.id.item_dynamic_cnt);
            holder.postname = (TextView) view.findViewById(R.id.item_dynamic_postname);
            holder.date = (TextView) view.findViewById(R.id.item_dynamic_date);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // A null or empty path hides the image and collapses its space, and no load is issued.
        // Whitespace-only paths are not trimmed here, so they take the load branch.
        if (dynamic.getLitpic() == null || "".equals(dynamic.getLitpic())) {
            holder.pic.setVisibility(View.GONE);
        } else {
            if (!dynamic.getLitpic().contains("http://") && !dynamic.getLitpic().contains("https://")) {
                dynamic.setLitpic("http://images.catalog.example" + dynamic.getLitpic());
            }
            imageLoader.displayImage(dynamic.getLitpic(), holder.pic, options);
            // Visibility is restored explicitly because a recycled row may have been hidden for an
            // earlier item that had no picture.
            holder.pic.setVisibility(View.VISIBLE);
        }
        holder.title.setText(dynamic.getTitle());
        holder.detail.setText(dynamic.getBody());
        holder.date.setText(dynamic.getTimefmt());
        return view;
    }

    class ViewHolder {
        ImageView pic;
        TextView title;
        TextView detail;
        TextView postname;
        TextView date;
    }
}
