/*
 * Lists Industry options and keeps each item's selected flag on the item itself. A selected item
 * is drawn with red text on a highlighted background, and the others get black text on a
 * transparent background. Owners clear all flags with resetData and read the chosen index with
 * getSelection. Both methods scan the same list the superclass displays.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Industry;

import java.util.List;

public class IndustryAdapter extends ArrayAdapter<Industry> {
    private int resource;
    private List<Industry> industries;

    public IndustryAdapter(Context context, int resource, List<Industry> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.industries = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Industry industry = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.linear = (LinearLayout) view.findViewById(R.id.simple_option_linear);
            holder.option = (TextView) view.findViewById(R.id.simple_option);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.option.setText(industry.getName());
        // Each branch sets both the text color and the background, so a recycled row that was
        // highlighted for another item returns to the plain look. The value 0x00000000 has zero
        // alpha, so the unselected background is fully transparent.
        if (industry.isSelected()) {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.red));
            holder.linear.setBackgroundColor(0xffededed);
        } else {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.black));
            holder.linear.setBackgroundColor(0x00000000);
        }
        return view;
    }

    /**
     * Clears every flag but does not notify the adapter. Rows already drawn keep their highlight
     * until they are rebound, for example after notifyDataSetChanged.
     */
    public void resetData() {
        for (Industry industry : industries) {
            industry.setSelected(false);
        }
    }

    /**
     * Returns the position of the first selected item in list order, found through the
     * superclass's getPosition. If no item is selected, or the list is empty, it returns 0, which
     * is the same value as when the first item is selected.
     */
    public int getSelection() {
        for (Industry industry : industries) {
            if (industry.isSelected()) {
                return getPosition(industry);
            }
        }
        return 0;
    }

    class ViewHolder {
        LinearLayout linear;
        TextView option;
    }
}
