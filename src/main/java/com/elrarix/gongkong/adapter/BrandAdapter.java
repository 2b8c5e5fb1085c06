/*
 * Shows brands sorted by PinyinComparator, with a letter header above the first brand of each sort
 * letter. The constructor sorts the caller's list in place and builds a map from each sort letter
 * to the first position holding it. getView reads that map to decide which rows show a header, and
 * getLetterPosition exposes it for jumping to a letter. updateList appends, re-sorts and rebuilds
 * the map before notifying, and row taps go to an optional listener.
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
import java.util.HashMap;
import java.util.List;

public class BrandAdapter extends ArrayAdapter<Brand> {
    private int resource;
    private List<Brand> mList;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Maps each sort letter to its first index in the sorted list. It is valid only while the list
     * keeps the order it was built from, which is why updateList rebuilds it.
     */
    private HashMap<String, Integer> letters;
    private PinyinComparator pinyinComparator;
    private OnBrandClickListener onBrandClickListener;

    public BrandAdapter(Context context,int resource, List<Brand> objects) {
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

        letters=new HashMap<>();
        pinyinComparator=new PinyinComparator();
        // Sorts the caller's list in place, which is also the adapter's backing list. For example,
        // sort letters A, A, B give letters = {A:0, B:2}.
        Collections.sort(objects, pinyinComparator);
        for (int i=0;i<objects.size();i++) {
            // Only the first index per letter is kept; later duplicates are skipped.
            if (!letters.containsKey(objects.get(i).getSortLetter())) {
                letters.put(objects.get(i).getSortLetter(),i);
            }
        }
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

        // A header shows only on the first row of its letter. With {A:0, B:2}, row 1 with letter A
        // compares 0 to 1 and hides its header.
        if (letters.get(item.getSortLetter()) == position) {
            viewHolder.letter.setText(item.getSortLetter());
            viewHolder.letter.setVisibility(View.VISIBLE);
        } else {
            viewHolder.letter.setVisibility(View.GONE);
        }

        viewHolder.name.setText(item.getName());
        viewHolder.address.setText(item.getBrandLocation());
        // Province, city and county are joined with no separator.
        viewHolder.area.setText(item.getProvince() + item.getCity() + item.getCounty());
        if (item.getCompanyImage() != null && !"".equals(item.getCompanyImage())) {
            // Relative image paths get the fixed host prefix, which is written back to the item so
            // later binds skip the rewrite.
            if (!item.getCompanyImage().contains("http://")&&!item.getCompanyImage().contains("https://")) {
                item.setCompanyImage("http://app.shop.example"+item.getCompanyImage());
            }
            imageLoader.displayImage(item.getCompanyImage(), viewHolder.image, options);
            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space so the text stays aligned with rows that have a
            // logo.
            viewHolder.image.setVisibility(View.INVISIBLE);
        }

        // The listener is set again on every bind so that a recycled row reports the item it now
        // shows.
        viewHolder.cnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (onBrandClickListener != null) {
                    onBrandClickListener.onBrandClick(item);
                }
            }
        });
        return view;
    }

    public int getLetterPosition(String letter) {
        // Returns -1 for a letter with no brands, otherwise the first position of that letter.
        return !letters.containsKey(letter) ? -1 : letters.get(letter);
    }

    public void updateList(List<Brand> brands) {
        // mList is the backing list, so the new items are counted at once; the sort and the map
        // rebuild must finish before notifyDataSetChanged.
        mList.addAll(brands);
        Collections.sort(mList, pinyinComparator);

        // Cleared because sorting can shift the first position of any letter.
        letters.clear();
        for (int i=0;i<mList.size();i++) {
            if (!letters.containsKey(mList.get(i).getSortLetter())) {
                letters.put(mList.get(i).getSortLetter(),i);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnBrandClickListener(OnBrandClickListener onBrandClickListener) {
        this.onBrandClickListener = onBrandClickListener;
    }

    public interface OnBrandClickListener {
        void onBrandClick(Brand brand);
    }
}
