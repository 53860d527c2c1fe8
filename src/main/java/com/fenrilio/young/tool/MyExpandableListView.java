/*
 * Expandable list with a pull-to-refresh header. Every touch is first given to a RefreshHeader,
 * which reports when a pull has been released past its threshold, and the list then calls the
 * registered OnRefreshListener. Callers must call onRefreshComplete when loading ends to collapse
 * the header.
 */
package com.fenrilio.young.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的ExpandableListView
 */
public class MyExpandableListView extends ExpandableListView {

    private RefreshHeader header;
    private OnRefreshListener refreshListener;

    public MyExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = new RefreshHeader(context);
        // Added as a non-selectable header row, so position 0 is the header itself.
        addHeaderView(header.getView(), null, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener the header never sees touches; the event still goes on to normal
        // scrolling below.
        if (refreshListener != null && header.onTouch(ev, getFirstVisiblePosition() == 0)) {
            refreshListener.onRefresh();
        }
        return super.onTouchEvent(ev);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void onRefreshComplete() {
        header.onRefreshComplete();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

}
