/*
 * Lists Type options by name in the simple_option view and colors each row by its selected flag.
 * types holds the same list the base adapter shows, so flag changes made by resetData reach the
 * rows only after the caller triggers a redraw.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Type;

import java.util.List;

/**
 * 产品分类选项列表。选中的分类红字，其余黑字。
 */
public class TypeAdapter extends ArrayAdapter<Type> {
    private int resource;
    /**
     * Shared with the base adapter; changing a Type here changes what getView reads.
     */
    private List<Type> types;

    public TypeAdapter(Context context, int resource, List<Type> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.types = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Type type = getItem(position);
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
        holder.option.setText(type.getName());
        // Both branches set the color because a recycled row keeps whatever color its previous
        // item gave it.
        if (type.isSelected()) {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        return view;
    }

    /**
     * 清除所有选中标记，不刷新；需要时再调用 notifyDataSetChanged。
     */
    public void resetData() {
        // On an empty list this does nothing; items that are already unselected stay false.
        for (Type type : types) {
            type.setSelected(false);
        }
    }

    class ViewHolder {
        TextView option;
    }
}
