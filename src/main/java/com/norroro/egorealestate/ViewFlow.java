/*
 * Pages through an adapter one view at a time: only the view at the current position is a child,
 * and setSelection replaces it, clamps the position into range and notifies the switch listener.
 * Touch handling compares the down and up positions and turns a swipe longer than the touch slop
 * into setSelection on the neighbouring page. Measuring and layout give that single child the
 * view's full size.
 */
package com.norroro.egorealestate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one page of its adapter at a time; a horizontal swipe moves to the next or previous page,
 * and each page change is told to the ViewSwitchListener.
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter _adapter = null;
    private View _current = null;
    private int _position = 0;
    private float _downX = 0;
    private ViewSwitchListener _switchListener = null;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        _switchListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return _adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        _adapter = adapter;
        // Setting an adapter rebuilds the child from its first item; a null or empty adapter
        // leaves no child at all.
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return _current;
    }

    @Override
    public int getSelectedItemPosition() {
        return _position;
    }

    @Override
    public void setSelection(int position) {
        // The old page is dropped before the adapter is asked for the new one, and getView gets no
        // convertView, so each switch builds a fresh view.
        removeAllViewsInLayout();
        _current = null;
        if (_adapter == null || _adapter.getCount() == 0)
            return;

        // Out-of-range positions are clamped: with 5 items, 7 becomes 4 and -2 becomes 0.
        _position = Math.max(0, Math.min(position, _adapter.getCount() - 1));
        _current = _adapter.getView(_position, null, this);
        LayoutParams lp = _current.getLayoutParams();
        addViewInLayout(_current, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestLayout();
        invalidate();

        if (_switchListener != null)
            _switchListener.onSwitched(_current, _position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _downX = event.getX();
                // Returning true on the down event is what makes the matching up event reach this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - _downX;
                if (Math.abs(deltaX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // A leftward swipe (negative deltaX) advances and a rightward one goes back;
                    // at either end the swipe is ignored rather than clamped.
                    int next = _position + (deltaX < 0 ? 1 : -1);
                    if (_adapter != null && next >= 0 && next < _adapter.getCount())
                        setSelection(next);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (_current != null)
            _current.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (_current != null)
            _current.layout(0, 0, right - left, bottom - top);
    }
}
