// Stand-in for SmartRefreshLayout 1.x: a FrameLayout around its content that starts a refresh (pull down, autoRefresh) or a load-more (pull up, autoLoadMore) and tells the listener, until finishRefresh/finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** How far a pull must go, in dp, to start a refresh or a load-more. */
    private static final int PULL_DP = 60;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ClassicsFooter footer;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ClassicsFooter) {
                footer = (ClassicsFooter) getChildAt(i);
                footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                footer.setVisibility(GONE);
            }
        }
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Starts a refresh after delayed ms; with animationOnly the listener is not told. */
    public boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly) {
        if (!enableRefresh || refreshing || loading) return false;
        refreshing = true;
        // duration and dragRate are ignored, so no header animates; the real layout uses them to
        // animate the pull.
        main.postDelayed(() -> {
            if (refreshing && !animationOnly && refreshListener != null) refreshListener.onRefresh(this);
        }, delayed);
        return true;
    }

    public boolean autoRefreshAnimationOnly() {
        return autoRefresh(0, 300, 1f, true);
    }

    public boolean autoLoadMore() {
        if (!enableLoadMore || refreshing || loading) return false;
        loading = true;
        if (footer != null) {
            main.removeCallbacks(hideFooter);
            footer.setText("正在加载…");
            footer.setVisibility(VISIBLE);
        }
        main.post(() -> {
            if (loading && loadMoreListener != null) loadMoreListener.onLoadMore(this);
        });
        return true;
    }

    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    public RefreshLayout finishLoadMore(boolean success) {
        if (!loading) return this;
        loading = false;
        if (footer != null) {
            footer.setText(success ? "加载完成" : "加载失败");
            main.postDelayed(hideFooter, footer.getFinishDuration());
        }
        return this;
    }

    private final Runnable hideFooter = () -> footer.setVisibility(GONE);

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != footer) return getChildAt(i);
        }
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = ev.getY() - downY;
            if (Math.abs(dy) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) return false;
            View content = content();
            dragging = dy > 0 && enableRefresh && !content.canScrollVertically(-1)
                    || dy < 0 && enableLoadMore && !content.canScrollVertically(1);
        }
        return dragging;
    }

    /**
     * The content does not follow the finger, and only the distance at release counts, unlike the
     * real layout, which drags content and header along while pulling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                dragging = false;
                if (Math.abs(dy) < PULL_DP * getResources().getDisplayMetrics().density) return true;
                if (dy > 0) autoRefresh(0, 300, 1f, false);
                else autoLoadMore();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
