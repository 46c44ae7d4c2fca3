/*
 * Extends RecyclerView so that it takes over a gesture whose movement from where the tracked
 * finger went down is more horizontal than vertical. Down and pointer-down events record the
 * pointer id and the start point, and later move events compare against them. All other events,
 * and moves once a drag is under way, go to RecyclerView's own handling.
 */
package com.calsavik.sharkweather.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MyRecyclerView extends RecyclerView {

    private Context mContext;

    private int initialTouchX;
    private int initialTouchY;
    private int touchSlop;
    private int INVALID_POINTER = -1;
    /**
     * Holds the id of the finger whose start point is stored; each new pointer going down replaces
     * it.
     */
    private int scrollPointerId = INVALID_POINTER;

    public MyRecyclerView(Context context) {
        this(context,null);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean result = false;
        int action;
        int actionIndex;
        int index;
        int x;
        int y;
        int dx;
        int dy;
        if(e == null){
            return result;
        }
        action = MotionEventCompat.getActionMasked(e);
        actionIndex=MotionEventCompat.getActionIndex(e);
        switch (action){
            case MotionEvent.ACTION_DOWN:
                scrollPointerId = MotionEventCompat.getPointerId(e, 0);
                initialTouchX = Math.round(e.getX()+0.5f);
                initialTouchY = Math.round(e.getY()+0.5f);
                result = super.onInterceptTouchEvent(e);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                scrollPointerId = MotionEventCompat.getPointerId(e,actionIndex);
                initialTouchX = Math.round(MotionEventCompat.getX(e,actionIndex)+0.5f);
                initialTouchY = Math.round(MotionEventCompat.getY(e,actionIndex)+0.5f);
                result = super.onInterceptTouchEvent(e);
                break;
            case MotionEvent.ACTION_MOVE:
                index = MotionEventCompat.findPointerIndex(e,scrollPointerId);
                // The tracked pointer is not in this event, so the event is not intercepted.
                if(index < 0){
                    return result;
                }
                // Each coordinate has 0.5 added before rounding, so 10.2 becomes 11; the start
                // point is rounded the same way, so the differences stay consistent.
                x = Math.round(MotionEventCompat.getX(e,index)+0.5f);
                y = Math.round(MotionEventCompat.getY(e,index)+0.5f);
                if(getScrollState()!=SCROLL_STATE_DRAGGING){
                    // Intercept only when the movement is mainly horizontal
                    dx = x - initialTouchX;
                    dy = y - initialTouchY;
                    // Starting at (100,100), a move to (130,110) gives dx 30 and dy 10, so the
                    // event is intercepted; equal magnitudes are not.
                    result = Math.abs(dx)>Math.abs(dy);
                }else {
                    // Once a drag is under way, RecyclerView's own handling decides.
                    result = super.onInterceptTouchEvent(e);
                }
                break;
            default:
                result = super.onInterceptTouchEvent(e);
                break;
        }
        return result;
    }
}
