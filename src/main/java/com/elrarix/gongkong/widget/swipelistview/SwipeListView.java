/*
 * Sorts each gesture in dispatchTouchEvent, before the list or row sees it. A down records the row
 * and its front view. The first move past the touch slop decides between a swipe and a list
 * scroll. A swipe moves the front with the finger, and the release settles it open or closed. The
 * open row is kept by position and front view, so swiping another row closes it first.
 */
package com.elrarix.gongkong.widget.swipelistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可左滑打开的列表。行布局的最后一个子视图（画在最上面）是前景，其余是背面：横向拖动一行时前景跟着
 * 手指左移，松手时移过一半就打开（前景只留下左边 offsetLeft 像素，露出右边的背面），否则关上。
 * 同一时间只打开一行。只有一个子视图的行（如列表的 footer）不能滑动。
 */
public class SwipeListView extends ListView {
    //手势状态：未定、横向拖动中、不滑动（纵向滚动或按在不能滑动的行上）
    private static final int UNDECIDED = 0;
    private static final int SWIPING = 1;
    private static final int NO_SWIPE = 2;

    private final int touchSlop;
    private float offsetLeft;
    private boolean itemAnimate = true;
    private SwipeListViewListener listener;

    /**
     * Set and cleared together with openedFront; a non-null openedFront means a row is open.
     */
    private int openedPosition = INVALID_POSITION;
    private View openedFront;

    /**
     * Per-gesture fields, set anew on each down: the state, the down point, the front's
     * translation when the swipe began and the touched row.
     */
    private int state;
    private float downX, downY, startX;
    private int touchPosition;
    private View touchRow, touchFront;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 打开时前景留在左边的宽度（像素）。 */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** 打开、关闭一行时前景是否以动画滑动；为 false 时直接到位。 */
    public void setItemAnimateEnabled(boolean enabled) {
        this.itemAnimate = enabled;
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /** 关上打开着的行。 */
    public void closeOpenedItems() {
        if (openedFront != null) {
            int position = openedPosition;
            moveFront(openedFront, 0);
            openedFront = null;
            openedPosition = INVALID_POSITION;
            if (listener != null) listener.onClosed(position, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchPosition = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, while getChildAt takes an index among
                // visible children, hence the subtraction.
                touchRow = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
                touchFront = null;
                if (touchRow instanceof ViewGroup && ((ViewGroup) touchRow).getChildCount() > 1) {
                    ViewGroup row = (ViewGroup) touchRow;
                    touchFront = row.getChildAt(row.getChildCount() - 1);
                    //前景接住触摸，按在关着的行上不会点到压在下面的背面
                    touchFront.setClickable(true);
                }
                state = touchFront == null ? NO_SWIPE : UNDECIDED;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (state == UNDECIDED) {
                    // With a slop of 16, dx 30 and dy 10 starts a swipe, while dx 10 and dy 20
                    // hands the gesture to the list for good.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        startSwipe(ev);
                    } else if (Math.abs(ev.getY() - downY) > touchSlop) {
                        state = NO_SWIPE;
                    }
                }
                if (state == SWIPING) {
                    // Clamped to the range -openDistance to 0, so the front never moves right of
                    // its place or past the open position.
                    float x = Math.min(0, Math.max(-openDistance(), startX + dx));
                    touchFront.setTranslationX(x);
                    if (listener != null) listener.onMove(touchPosition, x);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == SWIPING) {
                    state = NO_SWIPE;
                    settle();
                    return true;
                }
                // A gesture that never passed the slop is a tap. The front's hit rectangle is
                // moved into list coordinates by the row's offset, so taps outside it land on the
                // uncovered back.
                if (state == UNDECIDED && ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    Rect front = new Rect();
                    touchFront.getHitRect(front);
                    front.offset(touchRow.getLeft(), touchRow.getTop());
                    if (front.contains((int) ev.getX(), (int) ev.getY())) {
                        listener.onClickFrontView(touchPosition);
                    } else {
                        listener.onClickBackView(touchPosition);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startSwipe(MotionEvent ev) {
        state = SWIPING;
        // Closing another open row first keeps at most one row open; the same row stays open so
        // its translation becomes startX.
        if (openedPosition != touchPosition) closeOpenedItems();
        startX = touchFront.getTranslationX();
        if (listener != null) {
            if (openedPosition == touchPosition) listener.onStartClose(touchPosition, false);
            else listener.onStartOpen(touchPosition, 0, false);
        }
        //列表与行不再处理这次手势
        getParent().requestDisallowInterceptTouchEvent(true);
        // A copy of the event sent as CANCEL makes the list and row drop any press begun by the
        // down.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /** 松手：前景移过打开距离的一半就打开，否则关上。 */
    private void settle() {
        // With a 720 px row and offsetLeft 120, openDistance is 600: releasing at -350 opens to
        // -600, at -250 closes to 0.
        boolean open = touchFront.getTranslationX() < -openDistance() / 2;
        moveFront(touchFront, open ? -openDistance() : 0);
        // Fields and listener change only when the open state changes; an open row released still
        // open calls nothing.
        boolean wasOpen = openedPosition == touchPosition;
        if (open && !wasOpen) {
            openedPosition = touchPosition;
            openedFront = touchFront;
            if (listener != null) listener.onOpened(touchPosition, false);
        } else if (!open && wasOpen) {
            openedPosition = INVALID_POSITION;
            openedFront = null;
            if (listener != null) listener.onClosed(touchPosition, false);
        }
    }

    private float openDistance() {
        return Math.max(0, touchRow.getWidth() - offsetLeft);
    }

    private void moveFront(View front, float x) {
        // Cancelling first keeps a running slide from overriding the new target.
        front.animate().cancel();
        if (itemAnimate) {
            front.animate().translationX(x).setDuration(200);
        } else {
            front.setTranslationX(x);
        }
    }
}
