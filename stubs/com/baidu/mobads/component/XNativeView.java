// Stand-in for the Baidu Mobads SDK's XNativeView: the player view of a video ad; render shows the ad's title, a tap reports a click.
package com.baidu.mobads.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.baidu.mobad.feeds.NativeResponse;

public class XNativeView extends FrameLayout {
    private NativeResponse item;
    private INativeViewClickListener clickListener;

    public XNativeView(Context context) {
        super(context);
    }

    public XNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeItem(NativeResponse item) {
        this.item = item;
    }

    public void setNativeViewClickListener(INativeViewClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Shows just the title as text and reports taps as clicks; the Baidu SDK's view plays the ad's
     * video instead.
     */
    public void render() {
        if (item == null) return;
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText(item.getTitle());
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        addView(text);
        setOnClickListener(v -> {
            if (clickListener != null) clickListener.onNativeViewClick(this);
            item.handleClick(this);
        });
    }

    public interface INativeViewClickListener {
        void onNativeViewClick(XNativeView view);
    }
}
