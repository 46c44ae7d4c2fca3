// Stand-in for the AdMob SDK's MobileAds: init always succeeds; hands out a rewarded video that loads on the main looper and, once shown, plays to its end, rewards and closes.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        // the stand-in needs no setup
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;
            private boolean loaded;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (adUnitId == null || adUnitId.isEmpty()) {
                        if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                        return;
                    }
                    loaded = true;
                    if (listener != null) listener.onRewardedVideoAdLoaded();
                });
            }

            @Override
            public boolean isLoaded() {
                return loaded;
            }

            @Override
            public void show() {
                if (!loaded || listener == null) return;
                loaded = false;
                RewardedVideoAdListener l = listener;
                // All five events fire in one posted task and nothing is shown, so the reward
                // always comes. AdMob rewards only once the video has been watched and reports
                // closed when the user dismisses it.
                new Handler(Looper.getMainLooper()).post(() -> {
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                    l.onRewardedVideoCompleted();
                    l.onRewarded(new RewardItem() {
                    });
                    l.onRewardedVideoAdClosed();
                });
            }
        };
    }
}
