// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher, written from the app's callers.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pull-to-refresh for scrollable views (AbsListView or any vertically scrolling View). A touch
 * listener on each registered view watches for a gesture that starts with the view scrolled to
 * its top and is released at least PULL_DISTANCE_DP further down; the attacher then enters the
 * refreshing state and calls the view's OnRefreshListener.onRefreshStarted(view). The refreshing
 * state lasts until setRefreshComplete() (or setRefreshing(false)); no pull starts a refresh
 * while one is running. One attacher per Activity.
 */
public class PullToRefreshAttacher {
    /** How far the finger must travel down, in dp, for a release to start a refresh. */
    public static final int PULL_DISTANCE_DP = 100;

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private static final Map<Activity, PullToRefreshAttacher> ATTACHERS = new WeakHashMap<>();

    private final Map<View, OnRefreshListener> views = new LinkedHashMap<>();
    private final float pullDistancePx;
    private boolean refreshing;

    private PullToRefreshAttacher(Activity activity) {
        pullDistancePx = PULL_DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
    }

    /** The attacher for this activity, made on first use. */
    public static synchronized PullToRefreshAttacher get(Activity activity) {
        PullToRefreshAttacher attacher = ATTACHERS.get(activity);
        if (attacher == null) {
            attacher = new PullToRefreshAttacher(activity);
            ATTACHERS.put(activity, attacher);
        }
        return attacher;
    }

    /** Makes view refreshable by a pull; a view added again gets the new listener. */
    public void addRefreshableView(View view, OnRefreshListener listener) {
        views.put(view, listener);
        view.setOnTouchListener(new PullListener());
    }

    /** Forgets all refreshable views and removes their touch listeners. */
    public void clearRefreshableViews() {
        for (View view : views.keySet()) {
            view.setOnTouchListener(null);
        }
        views.clear();
    }

    /** Sets the refreshing state; does not call any listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private static boolean isAtTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getChildCount() == 0) return true;
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return !view.canScrollVertically(-1);
    }

    /** Tracks one gesture; never consumes events, so the view still scrolls and clicks. */
    private class PullListener implements View.OnTouchListener {
        private boolean tracking;
        private float startY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tracking = !refreshing && isAtTop(view);
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (tracking && event.getY() < startY) {
                        // an upward move scrolls the list away from the top: restart from here if still at top
                        tracking = isAtTop(view);
                        startY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking && !refreshing && event.getY() - startY >= pullDistancePx) {
                        OnRefreshListener listener = views.get(view);
                        if (listener != null) {
                            setRefreshing(true);
                            listener.onRefreshStarted(view);
                        }
                    }
                    tracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
