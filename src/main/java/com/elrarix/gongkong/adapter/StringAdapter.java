/*
 * Shows each string of the list in the string_item_text view of a row inflated from the given
 * layout, reusing recycled rows through a ViewHolder tag. The list given to the constructor is
 * kept both by the base adapter and in values.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.gongkong.R;

import java.util.List;

/**
 * 字符串列表，每行一个文字。
 */
public class StringAdapter extends ArrayAdapter<String> {
    private int resource;
    /**
     * The same list reference handed to the base adapter, not a copy.
     */
    private List<String> values;

    public StringAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.values = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.string_item_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // getItem reads the base adapter's list, so the row shows the current element at this
        // position.
        holder.text.setText(getItem(position));
        return view;
    }

    /**
     * 返回构造时传入的列表本身，add、addAll、remove 的改动都在其中。
     */
    public List<String> getValues() {
        return values;
    }

    class ViewHolder {
        TextView text;
    }
}
