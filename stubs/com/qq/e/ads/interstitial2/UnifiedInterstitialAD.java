// Stand-in for the GDT ad SDK's UnifiedInterstitialAD: loads on the main looper; close reports the close.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-empty position id is received, while GDT reports no ad for an unknown id.
            if (posId == null || posId.isEmpty()) listener.onNoAD(AdError.noAd());
            else listener.onADReceive();
        });
    }

    public void close() {
        new Handler(Looper.getMainLooper()).post(listener::onADClosed);
    }

    public void destroy() {
        // holds nothing to free
    }
}
