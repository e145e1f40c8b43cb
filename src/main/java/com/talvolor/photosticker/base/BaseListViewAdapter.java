/*
 * Adapter base for single-layout lists: a subclass only writes bindData. getView inflates a row
 * only when no recycled view is offered, tags it with a ViewHolder, and on every call binds the
 * item at that position into the holder. The holder caches each findViewById result by id, so a
 * reused row does not search its view tree again.
 */
package com.talvolor.photosticker.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter that inflates one row layout and leaves filling the row to bindData.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutResId;
    private final List<T> data;

    public BaseListViewAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data;
    }

    public abstract void bindData(ViewHolder viewHolder, T t);

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem is never called on it.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; the parent is passed
            // only so the layout's params apply.
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        // A recycled row still shows the previous item, so bindData must set every view it uses.
        bindData((ViewHolder) convertView.getTag(), getItem(position));
        return convertView;
    }

    /**
     * Finds a row's views once and keeps them for the row's reuse.
     */
    public static class ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        private final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getView(int id) {
            View view = views.get(id);
            // SparseArray returns null both for an unseen id and for a stored null, so an id the
            // row lacks is searched again on each call.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
