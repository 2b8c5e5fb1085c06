/*
 * Multi-select list of brands: each row shows the company title, region and location, and a tap
 * toggles the item's selected flag and its row background. The selection is stored on the Brand
 * objects themselves, so it stays with the items when rows are recycled and is read back by
 * checking each item. Unlike the other brand adapters, this one does not sort the list. Image
 * strings are passed to the loader as they are, with no host prefix.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BrandAdapter2 extends ArrayAdapter<Brand> {
    private int resource;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public BrandAdapter2(Context context,int resource, List<Brand> objects) {
        super(context, resource, objects);

        this.resource=resource;

        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    class ViewHolder {
        LinearLayout cnt;
        ImageView image;
        TextView letter;
        TextView name;
        TextView address;
        TextView area;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Brand item = getItem(position);
        View view;
        // Final so the click listener can repaint this row's container directly.
        final ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.cnt= (LinearLayout) view.findViewById(R.id.brand_cnt);
            viewHolder.image = (ImageView) view.findViewById(R.id.brand_img);
            viewHolder.letter = (TextView) view.findViewById(R.id.brand_letter);
            viewHolder.name = (TextView) view.findViewById(R.id.brand_name);
            viewHolder.address = (TextView) view.findViewById(R.id.brand_address);
            viewHolder.area = (TextView) view.findViewById(R.id.brand_area);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // The letter header is always hidden; this list has no letter grouping.
        viewHolder.letter.setVisibility(View.GONE);
        viewHolder.name.setText(item.getCompanyTitle());
        // Here the address view gets the joined region and the area view gets the location.
        viewHolder.address.setText(item.getProvince() + item.getCity() + item.getCounty());
        viewHolder.area.setText(item.getBrandLocation());
        if (item.getCompanyImage() != null && !"".equals(item.getCompanyImage())) {
            imageLoader.displayImage(item.getCompanyImage(), viewHolder.image, options);
            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image.setVisibility(View.INVISIBLE);
        }

        // Both states set a colour, so a recycled row takes the grey or white of its current item.
        if (item.isSelected()) {
            viewHolder.cnt.setBackgroundColor(0xffd7d6d6);
        } else {
            viewHolder.cnt.setBackgroundColor(0xffffffff);
        }

        // The tap flips the flag and repaints only this row, so no notifyDataSetChanged is needed.
        // Grey (0xffd7d6d6) marks selected rows and white marks unselected ones, the same colours
        // getView uses.
        viewHolder.cnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isSelected()) {
                    item.setSelected(false);
                    viewHolder.cnt.setBackgroundColor(0xffffffff);
                } else {
                    item.setSelected(true);
                    viewHolder.cnt.setBackgroundColor(0xffd7d6d6);
                }
            }
        });
        return view;
    }
}
