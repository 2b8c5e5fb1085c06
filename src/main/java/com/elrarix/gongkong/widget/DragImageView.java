/*
 * An ImageView the user can drag around inside its RelativeLayout parent. It is moved by laying it
 * out again at each move step, kept within the parent's bounds, and a touch that barely moves
 * counts as a click. DOWN records the start point and the view's position, MOVE shifts the view
 * while the state is moving, and UP or CANCEL stops it. setIsDragable(false) hands touches back to
 * normal ImageView handling.
 */
package com.elrarix.gongkong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**imageview 拖动
 */
public class DragImageView extends ImageView {
    private final int STATE_MOVE =1;
    private final int STATE_STOP = 0;
    private final int STATE_CLICK = 2;
    private int mAction;
    private int currentX = 0,currentY = 0;//移动手指的坐标
    private int previousX = 0, previousY = 0;//移动手指前的坐标
    /**
     * The parent's size is read on the first DOWN that finds either value zero, and is then kept
     * for later gestures.
     */
    private int parentWidth = 0, parentheight = 0;//父组件宽度 高度
    /**
     * The view's position at DOWN, compared at UP to tell a click apart from a drag.
     */
    private int mTop,mLeft;
    private boolean isDragable=true;
    private int mState;

    /**
     * This constructor does not go through the three-argument one, so mState keeps its default 0,
     * which equals STATE_STOP.
     */
    public DragImageView(Context context, AttributeSet attrSet) {
        super(context, attrSet, 0);
    }

    public DragImageView(Context context, AttributeSet attrSet, int defStyles) {
        super(context, attrSet, defStyles);
        mState=STATE_STOP;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isDragable){
            return super.onTouchEvent(event);
        }
        mAction = event.getAction();
        // Coordinates are relative to the view itself. Because the view moves by each delta, the
        // touch point returns near previousX/previousY, so previous only needs setting at DOWN.
        currentX = (int) event.getX();
        currentY = (int) event.getY();
            switch (mAction) {
                case MotionEvent.ACTION_DOWN:
                    if (parentWidth ==0|| parentheight ==0) {
                        // The parent must be a RelativeLayout, or this cast throws.
                        RelativeLayout relativeLayout = (RelativeLayout) this.getParent();
                        parentWidth = relativeLayout.getWidth();
                        parentheight = relativeLayout.getHeight();
                    }

                    mState  = STATE_MOVE;
                    previousX = currentX;
                    previousY = currentY;
                    mTop=this.getTop();
                    mLeft=this.getLeft();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(mState ==STATE_MOVE){
                        int deltaX = currentX - previousX;//偏移量X
                        int deltaY = currentY - previousY;
                        int t = this.getTop(), l = this.getLeft();
                        // Clamped to the parent, e.g. with a parent 1080 wide, a view 200 wide,
                        // left at 900 and deltaX 50: 950 exceeds 880, so left becomes 880.
                        if (deltaX + l < 0) {
                            //当拖动到屏幕的左边,X变成0
                            l = 0;
                        } else if (deltaX + l > parentWidth - this.getWidth()) {
                            //当拖动到屏幕的右边,X变成屏幕最大宽度－控件的宽度
                            l = parentWidth - this.getWidth();
                        } else {
                            l = deltaX + l;
                        }
                        if (deltaY + t < 0) {
                            //当拖动到屏幕的上边,Y变成0
                            t = 0;
                        } else if (deltaY + t > parentheight - this.getHeight()) {
                            //当拖动到屏幕的下边,Y变成屏幕最大高度－控件的高度
                            t = parentheight - this.getHeight();
                        } else {
                            t = deltaY + t;
                        }
                        // layout() places the view directly without changing its layout params, so
                        // a later layout pass of the parent can move it back.
                        this.layout(l, t, l + this.getWidth(), t + this.getHeight());

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mState =STATE_STOP;
                    // A click needs both the view to end within 10 px of its DOWN position and the
                    // finger to stay within 10 px of its start point relative to the view.
                    if(Math.abs(mLeft-getLeft())<10
                            &&Math.abs(mTop-getTop())<10
                            && Math.abs(currentX - previousX) < 10
                            && Math.abs(currentY - previousY) < 10){
                        this.performClick();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mState =STATE_STOP;
                    break;
            }
            // While dragging is enabled, every event is consumed so the whole gesture stays with
            // this view.
            return true;
        }

    public void setIsDragable(boolean isDragable) {
        this.isDragable = isDragable;
    }

}
