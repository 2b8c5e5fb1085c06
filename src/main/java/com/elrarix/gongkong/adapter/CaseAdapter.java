/*
 * Binds each Case in the list to one row showing an image, a title and a detail text. Rows are
 * recycled through a holder kept in the row's tag. Images load through a shared loader that caches
 * in memory and on disk, and a relative image path is turned into a full address on the item
 * itself before loading.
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
import com.elrarix.gongkong.bean.Case;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CaseAdapter extends ArrayAdapter<Case> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CaseAdapter(Context context, int resource, List<Case> objects) {
        super(context, resource, objects);
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // resetViewBeforeLoading clears the target view before each load, which matters because
        // rows are recycled. EXACTLY_STRETCHED scales the decoded bitmap to the view's size.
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
        Case mCase = getItem(position);
        View view;
        ViewHolder viewHolder;
        // With no row to reuse, the layout is inflated and its child views are looked up once into
        // a holder. Otherwise the holder in the recycled row's tag is reused, which assumes every
        // recycled row came from this adapter.
        if (convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.case_item_img);
            viewHolder.title = (TextView) view.findViewById(R.id.case_item_title);
            viewHolder.content = (TextView) view.findViewById(R.id.case_item_cnt);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (mCase.getImage() != null && !"".equals(mCase.getImage())) {
            // A path with no http or https scheme gets the media host prefixed and is written back
            // into the item. Later calls for the same item then see a scheme and do not prefix it
            // again.
            if (!mCase.getImage().contains("http://") && !mCase.getImage().contains("https://")) {
                mCase.setImage("http://media.example" + mCase.getImage());
            }
            imageLoader.displayImage(mCase.getImage(), viewHolder.img, options);
        } else {
            // Null still goes to the loader for this view, so a recycled row does not keep the
            // previous item's picture.
            imageLoader.displayImage(null, viewHolder.img, options);
        }
        viewHolder.title.setText(mCase.getTitle());
        viewHolder.content.setText(mCase.getDetail());
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView title;
        TextView content;
    }
}
