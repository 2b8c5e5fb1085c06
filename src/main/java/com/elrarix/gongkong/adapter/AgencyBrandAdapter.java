/*
 * Binds AgencyBrand items to list rows that show a logo and a brand title, reusing recycled rows
 * through a holder stored in the view tag. Logos load asynchronously through an ImageLoader
 * obtained from ImageLoadWrap with the application context. All rows share one set of display
 * options.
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
import com.elrarix.gongkong.bean.AgencyBrand;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AgencyBrandAdapter extends ArrayAdapter<AgencyBrand> {
    /**
     * Layout resource id inflated for each new row.
     */
    private int resource;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public AgencyBrandAdapter(Context context,int resource, List<AgencyBrand> objects) {
        super(context, resource, objects);

        this.resource=resource;

        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Images are cached in memory and on disk. resetViewBeforeLoading clears a recycled
        // ImageView so it does not show the previous row's logo while the new one loads.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    class ViewHolder {
        ImageView image;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgencyBrand item = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A null convertView means no row can be recycled, so a row is inflated and its child
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.image= (ImageView) view.findViewById(R.id.agency_brand_img);
            viewHolder.name= (TextView) view.findViewById(R.id.agency_brand_txt);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if (item.getCompanyImage() != null && !"".equals(item.getCompanyImage())) {
            // Relative paths get a fixed host prefix, so "/img/a.png" becomes that host followed
            // by "/img/a.png". The result is stored back on the item, so later binds find a full
            // URL and skip the rewrite.
            if (!item.getCompanyImage().contains("http://") && !item.getCompanyImage().contains("https://")) {
                item.setCompanyImage("http://app.shop.example"+item.getCompanyImage());
            }
            imageLoader.displayImage(item.getCompanyImage(), viewHolder.image, options);
            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the image's space, so rows without a logo show only the title.
            viewHolder.image.setVisibility(View.GONE);
        }

        viewHolder.name.setText(item.getBrandtitle());
        return view;
    }
}
