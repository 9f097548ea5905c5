package com.solrilio;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of T, with an item click listener for the views it makes.
 */
public abstract class TAdapter<T> extends BaseAdapter {
    protected Activity mActivity;
    protected List<T> list = new ArrayList<>();
    protected OnMItemClickListener<T> onMItemClickListener;

    public TAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the given items in place of the old ones; notify redraws the list at once.
     */
    public void setList(List<T> list, boolean notify) {
        this.list = list == null ? new ArrayList<T>() : list;
        if (notify) notifyDataSetChanged();
    }

    public void setOnMItemClickListener(OnMItemClickListener<T> listener) {
        onMItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnMItemClickListener<T> {
        void onItemClick(T info, int position);
    }
}
