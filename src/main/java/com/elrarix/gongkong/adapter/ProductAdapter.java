/*
 * Binds Product items to rows showing an image, a catalog number, a category, a type label and the
 * manufacturer. The constructor creates one image loader and one set of display options, and every
 * row reuses them. getView recycles rows through a ViewHolder kept in the view tag. A relative
 * image path is made absolute and stored back on the Product, so each item is prefixed at most
 * once.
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
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<Product> {
    private int resource;
    private List<Product> products;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ProductAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.products = objects;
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
        Product product = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.pic = (ImageView) view.findViewById(R.id.product_pic);
            holder.model = (TextView) view.findViewById(R.id.product_model);
            holder.series = (TextView) view.findViewById(R.id.product_series);
            holder.type = (TextView) view.findViewById(R.id.product_type);
            holder.brand = (TextView) view.findViewById(R.id.product_brand);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Because of trim(), a whitespace-only value counts as missing. A missing image is passed
        // to the loader as null, so the recycled view is still reset rather than keeping the last
        // product's picture.
        if (product.getImage() != null && !"".equals(product.getImage().trim())) {
            // A path such as "/p/1.jpg" becomes the fixed host followed by "/p/1.jpg". A value
            // that contains a scheme anywhere is used as is. Writing the result back with setImage
            // means later binds of the same Product skip the prefix.
            if (!product.getImage().contains("http://") && !product.getImage().contains("https://")) {
                product.setImage("http://images.catalog.example" + product.getImage());
            }
            imageLoader.displayImage(product.getImage(), holder.pic, options);
        } else {
            imageLoader.displayImage(null, holder.pic, options);
        }
        holder.model.setText(product.getCatalognumber());
        holder.series.setText(product.getCategory());
        // The type label prefers the Chinese name and falls back to the sense value when that name
        // is null or empty. A whitespace-only name is not trimmed here, so it is still shown.
        if (product.getChinesename() == null || "".equals(product.getChinesename())) {
            holder.type.setText(product.getSense());
        } else {
            holder.type.setText(product.getChinesename());
        }
        holder.brand.setText(product.getManufacturer());
        return view;
    }

    class ViewHolder {
        ImageView pic;
        TextView model;
        TextView series;
        TextView type;
        TextView brand;
    }
}
