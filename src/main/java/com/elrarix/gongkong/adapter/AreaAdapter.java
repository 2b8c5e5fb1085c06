/*
 * Renders Area options as text rows and highlights the selected ones in red on light grey. The
 * adapter keeps its own reference to the list passed in, which is the same list the ArrayAdapter
 * shows. resetData and getSelection therefore work on exactly the displayed items.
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
import com.elrarix.gongkong.bean.Area;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<Area> {
    private int resource;
    /**
     * Same list object as the adapter's backing list, not a copy.
     */
    private List<Area> areas;

    public AreaAdapter(Context context, int resource, List<Area> objects) {
        super(context, resource, objects);

        this.resource=resource;
        areas=objects;
    }

    class ViewHolder {
        TextView option;
        LinearLayout linear;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Area item = getItem(position);
        ViewHolder viewHolder;
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.linear = (LinearLayout) view.findViewById(R.id.simple_option_linear);
            viewHolder.option = (TextView) view.findViewById(R.id.simple_option);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.option.setText(item.getName());
        // Both branches set the text colour and background, so a recycled row never keeps a
        // previous row's highlight.
        if (item.isSelected()) {
            viewHolder.option.setTextColor(getContext().getResources().getColor(R.color.red));
            viewHolder.option.setBackgroundColor(0xffededed);
        } else {
            viewHolder.option.setTextColor(getContext().getResources().getColor(R.color.black));
            viewHolder.option.setBackgroundColor(0x0);
        }
        return view;
    }

    /**
     * Clears every selection flag but does not call notifyDataSetChanged, so the visible rows stay
     * highlighted until the caller refreshes the adapter.
     */
    public void resetData() {
        for (Area a : areas) {
            a.setSelected(false);
        }
    }

    /**
     * Returns the position of the first selected area found, looked up through getPosition. It
     * returns 0 when nothing is selected, the same as when the first area is selected.
     */
    public int getSelection() {
        for (Area a : areas) {
            if (a.isSelected()) {
                return getPosition(a);
            }
        }
        return 0;
    }
}
