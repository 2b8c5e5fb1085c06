/*
 * Shows Brand names as a list of options, and each Brand carries its own selected flag. Selected
 * brands get red text and the others get black text. getView recycles rows through a ViewHolder
 * kept in the view tag. resetData clears the flag on every item of the list the superclass
 * displays.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Brand;

import java.util.List;

public class SimpleBrandAdapter extends ArrayAdapter<Brand> {
    private int resource;
    private List<Brand> brands;

    public SimpleBrandAdapter(Context context, int resource, List<Brand> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.brands = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Brand brand = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.option = (TextView) view.findViewById(R.id.simple_option);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.option.setText(brand.getName());
        // Both colors are set explicitly so that a recycled row does not keep the red text of an
        // earlier selected brand.
        if (brand.isSelected()) {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        return view;
    }

    /**
     * Only clears the flags. Rows already on screen keep their red text until the adapter is
     * notified and the rows are rebound.
     */
    public void resetData() {
        for (Brand brand : brands) {
            brand.setSelected(false);
        }
    }

    class ViewHolder {
        TextView option;
    }
}
