/*
 * Shows Sort options by name, and each Sort keeps its own selected flag. Selected options get red
 * text and the others get black text. getView recycles rows through a ViewHolder kept in the view
 * tag. resetData clears the flag on every item of the list the superclass displays.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Sort;

import java.util.List;

public class SortAdapter extends ArrayAdapter<Sort> {
    private int resource;
    private List<Sort> sorts;

    public SortAdapter(Context context, int resource, List<Sort> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.sorts = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Sort sort = getItem(position);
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
        holder.option.setText(sort.getName());
        // Both colors are set explicitly so that a recycled row does not keep the red text of an
        // earlier selected option.
        if (sort.isSelected()) {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        return view;
    }

    /**
     * Clears every flag without notifying the adapter. Rows already on screen change only after
     * they are rebound.
     */
    public void resetData() {
        for (Sort sort : sorts) {
            sort.setSelected(false);
        }
    }

    class ViewHolder {
        TextView option;
    }
}
