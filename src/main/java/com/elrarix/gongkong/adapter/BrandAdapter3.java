/*
 * Shows a pinyin-sorted list of brands without letter headers. Each row shows the brand name,
 * region and location. The constructor sorts the caller's list in place. Relative image paths are
 * given a host prefix before loading. Row taps go to an optional listener. updateList appends new
 * brands and re-sorts so the order holds across loads.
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
import com.elrarix.gongkong.util.PinyinComparator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Collections;
import java.util.List;

public class BrandAdapter3 extends ArrayAdapter<Brand> {
    private int resource;
    /**
     * Same list object as the adapter's backing list, so changes made through it change what the
     * adapter shows.
     */
    private List<Brand> mList;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private PinyinComparator pinyinComparator;
    private OnBrandClickListener onBrandClickListener;

    public BrandAdapter3(Context context,int resource, List<Brand> objects) {
        super(context, resource, objects);

        this.resource=resource;
        mList = objects;

        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        pinyinComparator=new PinyinComparator();
        // Sorts the caller's list in place before the first bind, so positions follow pinyin order
        // from the start.
        Collections.sort(objects, pinyinComparator);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final Brand item = getItem(position);
        View view;
        ViewHolder viewHolder;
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

        // The letter view from the shared layout is always hidden here.
        viewHolder.letter.setVisibility(View.GONE);
        viewHolder.name.setText(item.getName());
        // Province, city and county are joined with no separator into the address view, and the
        // location goes into the area view.
        viewHolder.address.setText(item.getProvince() + item.getCity() + item.getCounty());
        viewHolder.area.setText(item.getBrandLocation());
        if (item.getCompanyImage() != null && !"".equals(item.getCompanyImage())) {
            // Relative paths get the fixed host prefix. The item is updated so the rewrite happens
            // once per item.
            if (!item.getCompanyImage().contains("http://")&&!item.getCompanyImage().contains("https://")) {
                item.setCompanyImage("http://app.shop.example"+item.getCompanyImage());
            }
            imageLoader.displayImage(item.getCompanyImage(), viewHolder.image, options);
            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space so text lines up with rows that have a logo.
            viewHolder.image.setVisibility(View.INVISIBLE);
        }

        // The listener is rebound on each bind so a recycled row reports the item it now shows;
        // with no listener set, taps do nothing.
        viewHolder.cnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBrandClickListener != null) {
                    onBrandClickListener.onBrandClick(item);
                }
            }
        });
        return view;
    }

    public void updateList(List<Brand> brands) {
        // Adds to the backing list directly, so the sort below must finish before the adapter is
        // notified.
        mList.addAll(brands);
        Collections.sort(mList, pinyinComparator);

        // Redraws the list after the append and re-sort.
        notifyDataSetChanged();
    }

    public void setOnBrandClickListener(OnBrandClickListener onBrandClickListener) {
        this.onBrandClickListener = onBrandClickListener;
    }

    /**
     * A separate nested type from BrandAdapter.OnBrandClickListener, so a listener must implement
     * this one to be accepted here.
     */
    public interface OnBrandClickListener {
        void onBrandClick(Brand brand);
    }
}
