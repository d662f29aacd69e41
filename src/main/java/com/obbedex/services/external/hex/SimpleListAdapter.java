/*
 * A BaseAdapter over an ArrayList that inflates one layout for every row and leaves filling each
 * row to a subclass's bindView. getView obtains a ViewHolder, which either inflates a new row and
 * tags it with itself or takes the holder from a recycled row's tag, and then binds the item at
 * that position. The holder caches child views by id, so a found view is searched for only once
 * per row.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    private int layoutId;
    private ArrayList<T> items;

    public SimpleListAdapter(ArrayList<T> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void bindView(ViewHolder holder, T item);

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps getView and getItem from being asked for any
        // position.
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(parent.getContext(), view, parent, layoutId, position);
        bindView(holder, getItem(position));
        return holder.getRootView();
    }

    public static class ViewHolder {
        private View rootView;
        private int position;
        private SparseArray<View> views = new SparseArray<>();

        private ViewHolder(Context context, ViewGroup parent, int layoutId) {
            rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            rootView.setTag(this);
        }

        /**
         * A recycled view must have been inflated by this holder, because its tag is cast to
         * ViewHolder.
         */
        public static ViewHolder obtain(Context context, View view, ViewGroup parent, int layoutId, int position) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder(context, parent, layoutId);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.rootView = view;
            }
            holder.position = position;
            return holder;
        }

        public View getRootView() {
            return rootView;
        }

        public <T extends View> T findView(int id) {
            // A lookup that finds nothing stores null, so that id is searched for again on the
            // next call.
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }

        public ViewHolder setText2(int id, CharSequence v) {
            View tv = findView(id);
            // Ignores ids that are missing or are not TextViews, and returns this so calls can be
            // chained.
            if (tv instanceof TextView) {
                ((TextView) tv).setText(v);
            }
            return this;
        }
    }
}
