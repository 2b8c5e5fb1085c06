/*
 * Binds each product Comment to a row with the product's picture, catalog number, category, sense,
 * manufacturer and the comment text. Rows are recycled through a holder kept in the row's tag. The
 * picture loads through the shared caching image loader, after a path without a scheme has been
 * completed on the Product object itself.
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
import com.elrarix.gongkong.bean.Comment;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CommentProductAdapter extends ArrayAdapter<Comment> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CommentProductAdapter(Context context, int resource, List<Comment> objects) {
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
        Comment comment = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Only a freshly inflated row looks up its six child views. A recycled row reuses the
        // holder from its tag, which must be one this adapter stored.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.pic = (ImageView) view.findViewById(R.id.cmt_product_pic);
            viewHolder.model = (TextView) view.findViewById(R.id.cmt_product_model);
            viewHolder.series = (TextView) view.findViewById(R.id.cmt_product_series);
            viewHolder.type = (TextView) view.findViewById(R.id.cmt_product_type);
            viewHolder.brand = (TextView) view.findViewById(R.id.cmt_product_brand);
            viewHolder.comment = (TextView) view.findViewById(R.id.cmt_product_comment);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // All text fields are set on every call, since a recycled row still shows the previous
        // product's values until they are overwritten.
        Product product = comment.getProduct();
        viewHolder.model.setText(product.getCatalognumber());
        viewHolder.series.setText(product.getCategory());
        viewHolder.type.setText(product.getSense());
        viewHolder.brand.setText(product.getManufacturer());
        viewHolder.comment.setText(comment.getComments());
        // An empty or null path goes to the else branch. Otherwise a path lacking both schemes
        // gets the media host prefixed and is stored back through setImage, so binding the same
        // item again does not prefix it twice.
        if (product.getImage() != null && !"".equals(product.getImage())) {
            if (!product.getImage().contains("http://") && !product.getImage().contains("https://")) {
                product.setImage("http://media.example" + product.getImage());
            }
            imageLoader.displayImage(product.getImage(), viewHolder.pic, options);
        } else {
            // Passing null still hands this view to the loader, so the previous row's picture is
            // not left showing.
            imageLoader.displayImage(null, viewHolder.pic, options);
        }
        return view;
    }

    class ViewHolder {
        ImageView pic;
        TextView model;
        TextView series;
        TextView type;
        TextView brand;
        TextView comment;
    }
}
