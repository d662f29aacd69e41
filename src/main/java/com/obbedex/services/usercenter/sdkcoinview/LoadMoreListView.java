/*
 * Endless-scroll list. init installs a scroll listener that calls requestMore whenever the last
 * item is on screen. The loading flag lets only one onLoadMore call through until the owner calls
 * loadMoreComplete.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List that asks for its next page when scrolled to the last item. One request at a time: the
 * next one can fire only after loadMoreComplete.
 */
public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    /**
     * This is true from the moment onLoadMore fires until loadMoreComplete. If loadMoreComplete is
     * never called, no further pages are requested.
     */
    private boolean loading = false;

    public LoadMoreListView(Context context) {
        super(context);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 items, first visible 12 and 8 visible, 12 + 8 = 20 ≥ 20, so the
                // last row shows. An empty list never fires. onScroll repeats while the list sits
                // at the end, which is why requestMore needs the guard.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestMore();
                }
            }
        });
    }

    private void requestMore() {
        if (!loading && loadMoreListener != null) {
            // The flag is set before the callback, so an onScroll that arrives during onLoadMore
            // cannot start a second request.
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * The page asked for has arrived (or failed); the next end of list may ask again.
     */
    public void loadMoreComplete() {
        loading = false;
    }
}
