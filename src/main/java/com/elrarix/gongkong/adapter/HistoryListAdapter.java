/*
 * Shows History entries as rows, each with a value text and a delete control. Delete taps go to a
 * listener that the owner registers; the adapter itself never removes an entry. The owner reacts
 * in onDel and can then call resetListItems, which replaces the contents of the same list the
 * superclass displays and notifies the view.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.History;

import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<History> {
    private int resourceId;
    private List<History> mHistories;
    private OnDelListener onDelListener;

    public HistoryListAdapter(Context context, int resource, List<History> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.mHistories = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final History history = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            holder = new ViewHolder();
            holder.historyValView = (TextView) view.findViewById(R.id.history_text);
            holder.historyDelView = (TextView) view.findViewById(R.id.history_del);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.historyValView.setText(history.getValue());
        // The listener is replaced on every bind so that a recycled row reports the History it now
        // shows. onDelListener is read at click time, so a listener set after the rows were built
        // still receives taps. With no listener set, a tap does nothing.
        holder.historyDelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDelListener != null) {
                    onDelListener.onDel(history);
                }
            }
        });
        return view;
    }

    /**
     * The list is emptied and refilled in place because the superclass keeps displaying that same
     * list object. If histories is the very list returned by getmHistories, clear() empties it
     * first and addAll then adds nothing, leaving the adapter empty.
     */
    public void resetListItems(List<History> histories) {
        mHistories.clear();
        mHistories.addAll(histories);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it reach the screen only after
     * notifyDataSetChanged.
     */
    public List<History> getmHistories() {
        return mHistories;
    }

    class ViewHolder {
        TextView historyValView;
        TextView historyDelView;
    }

    public void setOnDelListener(OnDelListener onDelListener) {
        this.onDelListener = onDelListener;
    }

    public interface OnDelListener {
        void onDel(History history);
    }
}
