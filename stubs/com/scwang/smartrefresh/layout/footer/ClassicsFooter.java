// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter: a text line under the content while more is loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only a centered text here; the real footer also shows arrow and progress icons.
 */
public class ClassicsFooter extends TextView {
    private int finishDuration = 500;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** How long the finished state stays before the footer hides, in ms. */
    public ClassicsFooter setFinishDuration(int ms) {
        finishDuration = ms;
        return this;
    }

    public int getFinishDuration() {
        return finishDuration;
    }
}
