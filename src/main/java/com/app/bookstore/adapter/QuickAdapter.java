/*
 * Generic RecyclerView adapter: subclasses give a layout per view type and fill each row in
 * convert, which receives the holder, the item and its position. VH inflates the layout and caches
 * child views by id, so repeated binds skip findViewById.
 */
package com.app.bookstore.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class QuickAdapter<T> extends RecyclerView.Adapter<QuickAdapter.VH> {

    private List<T> mDatas;

    public QuickAdapter(List<T> datas) {
        mDatas = datas;
    }

    /**
     * Swaps the list without notifying the adapter; the caller must notify afterwards.
     */
    public void setData(List<T> datas) {
        mDatas = datas;
    }

    public abstract void convert(VH helper, T item, int position);

    public abstract int getLayoutId(int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return VH.get(parent, getLayoutId(viewType));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private View mConvertView;
        private SparseArray<View> mViews;

        private VH(View itemView) {
            super(itemView);
            mConvertView = itemView;
            mViews = new SparseArray<>();
        }

        public static VH get(ViewGroup parent, int layoutId) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new VH(itemView);
        }

        /**
         * The first lookup searches the row and caches the result. The return is an unchecked
         * cast, so a wrong expected type fails with ClassCastException in the caller.
         */
        public <T extends View> T getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }

            return (T) view;
        }

        public void setText(int viewId, String value) {
            TextView view = getView(viewId);
            view.setText(value);
        }
    }
}
