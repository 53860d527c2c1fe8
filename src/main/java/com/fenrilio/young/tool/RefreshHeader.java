/*
 * Tracks a pull-down gesture on a list and resizes a text header to follow it. onTouch moves
 * through the states DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and the owning list
 * starts a refresh when it returns true. onRefreshComplete returns the header to DONE at zero
 * height.
 */
package com.fenrilio.young.tool;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 下拉刷新的列表头，供 MyListView 和 MyExpandableListView 使用
 */
class RefreshHeader {

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private TextView view;
    /**
     * Threshold in pixels: 50 dp, for example 100 px at density 2.
     */
    private int refreshHeight;
    private int state = DONE;
    private boolean isRecord;
    /**
     * Y of the touch where tracking began; pull distance is measured from here.
     */
    private float startY;

    RefreshHeader(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        refreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        setHeight(0);
    }

    TextView getView() {
        return view;
    }

    /**
     * 处理列表的触摸事件，松开时需要开始刷新则返回true
     */
    boolean onTouch(MotionEvent ev, boolean atTop) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (atTop) {
                isRecord = true;
                startY = ev.getY();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!isRecord && atTop) {
                isRecord = true;
                startY = ev.getY();
            }
            // While refreshing, moves are ignored so the header stays at full height.
            if (isRecord && state != REFRESHING) {
                // The header grows by half the finger travel; for example, 250 px down at density
                // 2 gives 125, past the 100 px threshold.
                int distance = (int) ((ev.getY() - startY) / 2);
                if (distance <= 0) {
                    state = DONE;
                    setHeight(0);
                } else if (distance >= refreshHeight) {
                    state = RELEASE_TO_REFRESH;
                    view.setText("松开刷新");
                    setHeight(distance);
                } else {
                    state = PULL_TO_REFRESH;
                    view.setText("下拉刷新");
                    setHeight(distance);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            isRecord = false;
            // Only a release past the threshold starts a refresh; an UP while already refreshing
            // leaves the state unchanged and returns false.
            if (state == RELEASE_TO_REFRESH) {
                state = REFRESHING;
                view.setText("正在刷新...");
                setHeight(refreshHeight);
                return true;
            } else if (state == PULL_TO_REFRESH) {
                state = DONE;
                setHeight(0);
            }
            break;
        }
        return false;
    }

    void onRefreshComplete() {
        state = DONE;
        setHeight(0);
    }

    private void setHeight(int height) {
        // AbsListView.LayoutParams is needed because the view is a list header row; height 0 hides
        // it.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

}
