/*
 * Lists Product names as options, and each Product holds its own selected flag. A selected product
 * is drawn with red text on a highlighted background. resetData clears all flags and getSelection
 * finds the first selected item, and both scan the list object the superclass displays. Callers
 * set flags on the items, notify the adapter, and read the index back.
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
import com.elrarix.gongkong.bean.Product;

import java.util.List;

public class SimpleProductAdapter extends ArrayAdapter<Product> {
    private int resource;
    private List<Product> products;

    public SimpleProductAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.products = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = getItem(position);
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
        holder.option.setText(product.getName());
        // Each branch sets both the text color and the background, so a recycled row loses a
        // highlight left by another product. A background of 0x00000000 has zero alpha and is
        // fully transparent.
        if (product.isSelected()) {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.red));
            holder.linear.setBackgroundColor(0xffededed);
        } else {
            holder.option.setTextColor(getContext().getResources().getColor(R.color.black));
            holder.linear.setBackgroundColor(0x00000000);
        }
        return view;
    }

    /**
     * Clears the flags without notifying the adapter, so visible rows keep their look until they
     * are rebound.
     */
    public void resetData() {
        for (Product product : products) {
            product.setSelected(false);
        }
    }

    /**
     * Returns the position of the first selected product in list order. If nothing is selected, or
     * the list is empty, it returns 0, which is the same result as when the first product is
     * selected.
     */
    public int getSelection() {
        for (Product product : products) {
            if (product.isSelected()) {
                return getPosition(product);
            }
        }
        return 0;
    }

    class ViewHolder {
        LinearLayout linear;
        TextView option;
    }
}
