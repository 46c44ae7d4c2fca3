package com.calsavik.sharkweather.widget;

import android.content.Context;
import android.support.annotation.ae;
import android.support.v4.view.m;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * While not already dragging, a move is intercepted only when it is more horizontal than vertical.
 * Down events and dragging moves go to RecyclerView.
 */
public class MyRecyclerView extends RecyclerView {

    private Context mContext;

    private int initialTouchX;
    private int initialTouchY;
    private int touchSlop;
    private int INVALID_POINTER = -1;
    private int scrollPointerId = INVALID_POINTER;

    public MyRecyclerView(Context context) {
        this(context,null);
    }

    public MyRecyclerView(Context context, @ae AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyRecyclerView(Context context, @ae AttributeSet attrs, int defStyle) {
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
        // A null event is never intercepted.
        if(e == null){
            return result;
        }
        action = m.a(e);
        actionIndex=m.b(e);
        switch (action){
            case MotionEvent.ACTION_DOWN:
                scrollPointerId = m.b(e, 0);
                initialTouchX = Math.round(e.getX()+0.5f);
                initialTouchY = Math.round(e.getY()+0.5f);
                result = super.onInterceptTouchEvent(e);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each pointer-down resets the start point that the direction test measures from.
                scrollPointerId = m.b(e,actionIndex);
                initialTouchX = Math.round(m.c(e,actionIndex)+0.5f);
                initialTouchY = Math.round(m.d(e,actionIndex)+0.5f);
                result = super.onInterceptTouchEvent(e);
                break;
            case MotionEvent.ACTION_MOVE:
                index = m.a(e,scrollPointerId);
                // If the tracked pointer is not in this event, the move is not intercepted.
                if(index < 0){
                    return result;
                }
                x = Math.round(m.c(e,index)+0.5f);
                y = Math.round(m.d(e,index)+0.5f);
                if(getScrollState()!=SCROLL_STATE_DRAGGING){
                    // Intercept only when the movement is mainly horizontal
                    dx = x - initialTouchX;
                    dy = y - initialTouchY;
                    // Example: dx=30, dy=-10 intercepts. Equal distances, such as 10 and -10, do
                    // not.
                    result = Math.abs(dx)>Math.abs(dy);
                }else {
                    // An ongoing drag keeps RecyclerView's own handling.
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
