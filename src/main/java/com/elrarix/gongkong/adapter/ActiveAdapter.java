/*
 * Binds Active items to list rows inflated from the layout id given to the constructor. When the
 * list supplies a recycled row, getView reuses it and takes its six TextViews from a ViewHolder
 * stored as the row's tag. Every field is filled on each call, so no text from an earlier item
 * survives on a reused row. Dates are shown exactly as the item's preformatted strings.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Active;

import java.util.List;

/**
 * 工单列表。每行显示标题、类型、预算、省份、发布日期和截止日期；两个日期用调用方填好的
 * postTimeFmt 和 closingDateFmt。
 */
public class ActiveAdapter extends ArrayAdapter<Active> {
    /**
     * Layout id inflated for each new row; it must contain all six gain_grant views looked up
     * below.
     */
    private int resource;

    public ActiveAdapter(Context context, int resource, List<Active> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Active active = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.gain_grant_title);
            holder.style = (TextView) view.findViewById(R.id.gain_grant_style);
            holder.price = (TextView) view.findViewById(R.id.gain_grant_price);
            holder.province = (TextView) view.findViewById(R.id.gain_grant_province);
            holder.postTime = (TextView) view.findViewById(R.id.gain_grant_post_time);
            holder.closingDate = (TextView) view.findViewById(R.id.gain_grant_closing_date);
            view.setTag(holder);
        } else {
            // A recycled row already carries its ViewHolder tag, so the view lookups are skipped.
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.title.setText(active.getTitle());
        holder.style.setText(active.getStyle());
        // The budget joins the raw min and max values; for values printing as 100 and 500 the row
        // reads 预算：100-500元.
        holder.price.setText("预算：" + active.getMinprice() + "-" + active.getMaxprice() + "元");
        holder.province.setText(active.getProvince());
        holder.postTime.setText("发布：" + active.getPostTimeFmt());
        holder.closingDate.setText("截止：" + active.getClosingDateFmt());
        return view;
    }

    class ViewHolder {
        TextView title;
        TextView style;
        TextView price;
        TextView province;
        TextView postTime;
        TextView closingDate;
    }
}
