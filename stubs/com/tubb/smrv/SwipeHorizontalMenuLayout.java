/*
 * Stand-in for the SwipeMenuRecyclerView library's SwipeHorizontalMenuLayout (com.tubb.smrv),
 * because that library is not served here. A row of two children: the content (id smContentView,
 * else the first child) fills the row and the menu (id smMenuViewRight, else the second child) waits
 * beyond its right edge. Swiping left slides the menu in; on release it opens fully when more than
 * half shown and closes otherwise. A touch that is no sideways drag is the row's own tap or long
 * press. smoothCloseMenu() slides it back out.
 */
package com.tubb.smrv;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeHorizontalMenuLayout extends FrameLayout {

    private final int touchSlop;
    private View menu;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging;

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a menu on the right is looked for; the library's layout also takes a left menu,
        // under the id smMenuViewLeft.
        menu = child("smMenuViewRight");
        if (menu == null && getChildCount() > 1) {
            menu = getChildAt(1) == child("smContentView") ? getChildAt(0) : getChildAt(1);
        }
    }

    /** The direct child with the given id name, or null. */
    private View child(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        for (int i = 0; id != 0 && i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (menu != null) {
            int width = right - left;
            menu.layout(width, menu.getTop(), width + menu.getMeasuredWidth(), menu.getBottom());
        }
    }

    private int menuWidth() {
        return menu == null ? 0 : menu.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return startDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasDragging = dragging;
        startDrag(event);
        if (!dragging) {
            super.onTouchEvent(event); // a tap or long press reaches the row's own listeners
        } else if (!wasDragging) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel); // a drag is no tap
            cancel.recycle();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int x = downScrollX + (int) (downX - event.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    smoothScrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                }
                dragging = false;
                break;
        }
        return true;
    }

    /** Notes where a touch starts and whether it has become a sideways drag. */
    private boolean startDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downScrollX = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && menu != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        return dragging;
    }

    private void smoothScrollTo(int x) {
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(200).start();
    }

    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }
}
