package com.erp.lys.lybiz.Tool.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks its OnLoadMoreListener for the next page once its last row shows, with a
 * loading footer until the caller reports onLoadMoreComplete. A screen that sets its own scroll
 * listener replaces this detection and drives the same members by hand.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean scrollToBottom;
    private boolean loadingMore;
    /** The row count at the last automatic request; the same bottom asks once until a scroll. */
    private int requestedAtCount = -1;
    private final ProgressBar footerProgress;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout footer = new FrameLayout(context);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public OnLoadMoreListener getmOnRefreshListener() {
        return onLoadMoreListener;
    }

    public void notifyLoadMore() {
        onLoadMoreListener.onLoadMore();
    }

    public boolean getisScrollToBottom() {
        return scrollToBottom;
    }

    public void setScrollBtm(boolean atBottom) {
        scrollToBottom = atBottom;
    }

    public boolean getisLoadingMore() {
        return loadingMore;
    }

    public void startLoadingMore() {
        loadingMore = true;
    }

    public void showFooter() {
        footerProgress.setVisibility(View.VISIBLE);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
    }

    /** The lists set a new adapter after each page; the rows in view stay, in place of the top. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        int first = getFirstVisiblePosition();
        super.setAdapter(adapter);
        setSelection(first);
    }

    /** After a new adapter: nothing is loading and the next bottom may ask again. */
    public void resetFooter() {
        onLoadMoreComplete();
        requestedAtCount = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            requestedAtCount = -1;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollToBottom = totalItemCount > getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (scrollToBottom && !loadingMore && onLoadMoreListener != null && requestedAtCount != totalItemCount) {
            requestedAtCount = totalItemCount;
            startLoadingMore();
            showFooter();
            notifyLoadMore();
        }
    }
}
