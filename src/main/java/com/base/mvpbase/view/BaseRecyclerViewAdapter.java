package com.base.mvpbase.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T; subclasses inflate and bind their rows and call super in
 * onBindViewHolder, which makes a row click reach the item click listener.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected List<T> dataList = new ArrayList<T>();
    private OnItemClickListener<T> mItemClickListener;

    public BaseRecyclerViewAdapter(Context ctx) {
        mContext = ctx;
    }

    public List<T> getData() {
        return dataList;
    }

    /** Shows the given list (kept, not copied). */
    public void setData(List<T> data) {
        dataList = data;
        notifyDataSetChanged();
    }

    public OnItemClickListener<T> getMItemClickListener() {
        return mItemClickListener;
    }

    public void setMItemClickListener(OnItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(dataList.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }
}
