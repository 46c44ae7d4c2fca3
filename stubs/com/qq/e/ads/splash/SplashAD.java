// Stand-in for the GDT ad SDK's SplashAD: fetches and shows a plain splash view in the container, dismissed after SHOW_MS.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** How long the splash stays before it is dismissed. */
    static final long SHOW_MS = 5000;

    /**
     * fetchDelay is ignored here, though the real SDK uses it to limit the fetch.
     */
    public SplashAD(Activity activity, ViewGroup container, String posId, SplashADListener listener, int fetchDelay) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (container == null || posId == null || posId.isEmpty()) {
                listener.onNoAD(AdError.noAd());
                return;
            }
            TextView view = new TextView(activity);
            view.setText("Splash ad of position " + posId);
            view.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.LTGRAY);
            view.setOnClickListener(v -> listener.onADClicked());
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            container.addView(view);
            listener.onADPresent();
            listener.onADExposure();
            // Ticks only once, while the real SDK calls onADTick repeatedly as its countdown runs.
            listener.onADTick(SHOW_MS);
            main.postDelayed(listener::onADDismissed, SHOW_MS);
        });
    }
}
