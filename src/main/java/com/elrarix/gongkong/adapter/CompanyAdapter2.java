/*
 * Binds Company items to list rows that show a remote image, a title, two star ratings, a
 * certification icon, and a background that reflects the item's selected flag. The constructor
 * builds one image loader and one set of display options, and getView reuses both for every row.
 * Recycled rows keep their child views in a ViewHolder stored in the row's tag. Tapping a row
 * flips the Company's own selected flag and repaints that row at once, so the selection state
 * lives on the data objects rather than in the adapter.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CompanyAdapter2 extends ArrayAdapter<Company> {
    private int resource;
    private List<Company> companies;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CompanyAdapter2(Context context, int resource, List<Company> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.companies = objects;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Every row shares these options. Images are cached in memory and on disk, and
        // resetViewBeforeLoading clears the ImageView before a load starts, so a recycled row does
        // not show the previous company's picture while the new one loads.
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
        final Company company = getItem(position);
        View view;
        ViewHolder holder;
        // The child views are looked up only when a row is first inflated. A recycled convertView
        // skips the findViewById calls and reads the same holder back from its tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.cnt = (LinearLayout) view.findViewById(R.id.company_cnt);
            holder.pic = (ImageView) view.findViewById(R.id.company_pic);
            holder.name = (TextView) view.findViewById(R.id.company_name);
            holder.koubei = (RatingBar) view.findViewById(R.id.company_koubei);
            holder.pingji = (RatingBar) view.findViewById(R.id.company_pinji);
            holder.renzheng = (ImageView) view.findViewById(R.id.company_certify);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Null, empty or whitespace-only image values clear the view instead of loading. The URL
        // is passed exactly as stored, with no host prefix added.
        if (company.getCompanyImage() != null && !"".equals(company.getCompanyImage().trim())) {
            imageLoader.displayImage(company.getCompanyImage(), holder.pic, options);
        } else {
            // Passing null still goes through the loader rather than leaving the view alone, so
            // the recycled ImageView is reset instead of keeping an earlier company's bitmap.
            imageLoader.displayImage(null, holder.pic, options);
        }
        holder.name.setText(company.getCompanyTitle());
        holder.koubei.setRating(company.getCompanyscore());
        holder.pingji.setRating(company.getCompanyGrade());
        // An authentication value of 0 picks the uncertified icon. Any other value, including a
        // negative one, picks the certified icon.
        if (company.getCompanyAuthentication() == 0) {
            holder.renzheng.setImageResource(R.mipmap.weirenzheng);
        } else {
            holder.renzheng.setImageResource(R.mipmap.yirenzheng);
        }
        // The background is reapplied on every bind because a recycled row still carries the color
        // set for whichever company it showed before.
        if (company.isSelected()) {
            holder.cnt.setBackgroundColor(0xffd7d6d6);
        } else {
            holder.cnt.setBackgroundColor(Color.WHITE);
        }
        // A new listener replaces the old one on each bind, so a recycled row always toggles the
        // company it currently shows. The click updates the flag and the color directly without
        // notifyDataSetChanged, so only this row repaints, and the flag is read again the next
        // time getView binds the item.
        holder.cnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (company.isSelected()) {
                    company.setSelected(false);
                    holder.cnt.setBackgroundColor(Color.WHITE);
                } else {
                    company.setSelected(true);
                    holder.cnt.setBackgroundColor(0xffd7d6d6);
                }
            }
        });
        return view;
    }

    /**
     * Holds the row's child views, found once at inflation, so rebinding a recycled row needs no
     * lookups.
     */
    class ViewHolder {
        LinearLayout cnt;
        ImageView pic;
        TextView name;
        RatingBar koubei;
        RatingBar pingji;
        ImageView renzheng;
    }
}
