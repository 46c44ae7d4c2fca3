// Stand-in for the Pangle ad SDK's ad loader and loaded ads: answers each load on the main looper with plain ads named after the slot.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlainAdNative implements TTAdNative {
    /** Error code of a request the SDK can't fill (here: an empty code id). */
    static final int NO_AD = 20001;
    /** A small grey PNG, so ad images load without a network. */
    static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mOYhwMwDC0JAE16doHOStijAAAAAElFTkSuQmCC";
    /** How long a splash ad stays before it times over. */
    static final long SPLASH_MS = 5000;
    private static final String NO_AD_MESSAGE = "no ad for an empty code id";

    private final Context context;

    PlainAdNative(Context context) {
        this.context = context;
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    private List<FeedAd> ads(AdSlot slot) {
        List<FeedAd> ads = new ArrayList<>();
        // Always yields max(1, adCount) ads, so a slot asking for 0 still gets one; Pangle can
        // fill fewer than asked.
        for (int i = 0; i < Math.max(1, slot.adCount); i++) ads.add(new FeedAd(context, slot, i));
        return ads;
    }

    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        post(() -> {
            if (slot.codeId.isEmpty()) listener.onError(NO_AD, NO_AD_MESSAGE);
            else listener.onFeedAdLoad(new ArrayList<>(ads(slot)));
        }, 0);
    }

    @Override
    public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
        post(() -> {
            if (slot.codeId.isEmpty()) listener.onError(NO_AD, NO_AD_MESSAGE);
            else listener.onNativeAdLoad(new ArrayList<>(ads(slot)));
        }, 0);
    }

    /**
     * timeoutMs is ignored and onTimeout never fires in this stub, whereas Pangle reports a load
     * that runs past the timeout through onTimeout.
     */
    @Override
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        post(() -> {
            if (slot.codeId.isEmpty()) listener.onError(NO_AD, NO_AD_MESSAGE);
            else listener.onSplashAdLoad(new SplashAd(context, slot));
        }, 0);
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        post(() -> {
            if (slot.codeId.isEmpty()) {
                listener.onError(NO_AD, NO_AD_MESSAGE);
                return;
            }
            // Load and cached come back to back here; Pangle reports cached only after the video
            // downloads.
            listener.onRewardVideoAdLoad(new RewardVideoAd(slot));
            listener.onRewardVideoCached();
        }, 0);
    }

    static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    /** A large-image ad that opens a landing page when clicked (interaction type 3, image mode 3). */
    static class FeedAd implements TTFeedAd {
        private final Context context;
        private final AdSlot slot;
        private final String title;
        private View adView;

        FeedAd(Context context, AdSlot slot, int index) {
            this.context = context;
            this.slot = slot;
            this.title = "Ad " + (index + 1) + " of slot " + slot.codeId;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return "Ad served for slot " + slot.codeId;
        }

        @Override
        public String getSource() {
            return "Pangle";
        }

        @Override
        public TTImage getIcon() {
            return new TTImage(100, IMAGE_URL);
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(slot.width, IMAGE_URL));
        }

        @Override
        public int getInteractionType() {
            return 3;
        }

        @Override
        public int getImageMode() {
            return 3;
        }

        @Override
        public Bitmap getAdLogo() {
            Bitmap logo = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
            logo.eraseColor(Color.GRAY);
            return logo;
        }

        @Override
        public TTAdDislike getDislikeDialog(Activity activity) {
            return new TTAdDislike() {
                private DislikeInteractionCallback callback;

                /** Shows the reasons; the viewer picks the first one. */
                @Override
                public void showDislikeDialog() {
                    if (callback == null) return;
                    callback.onShow();
                    callback.onSelected(0, "Not interested");
                }

                @Override
                public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
                    this.callback = callback;
                }
            };
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
            // a landing-page ad downloads nothing
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // a landing-page ad downloads nothing
        }

        @Override
        public DownloadStatusController getDownloadStatusController() {
            return null;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               AdInteractionListener listener) {
            for (View v : clickViews) {
                if (v != null) v.setOnClickListener(clicked -> listener.onAdClicked(clicked, this));
            }
            for (View v : creativeViews) {
                if (v != null) v.setOnClickListener(clicked -> listener.onAdCreativeClick(clicked, this));
            }
            // onAdShow fires right after registration whether or not the view is on screen; Pangle
            // reports a show only once the ad is actually displayed.
            post(() -> listener.onAdShow(this), 0);
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               View dislikeView, AdInteractionListener listener) {
            registerViewForInteraction(container, clickViews, creativeViews, listener);
        }

        @Override
        public View getAdView() {
            if (adView == null) adView = label(context, title);
            return adView;
        }

        @Override
        public void setVideoAdListener(VideoAdListener listener) {
            // an image ad plays no video
        }
    }

    /** A splash ad: shown when its listener is set, times over after SPLASH_MS; its "Skip" label skips. */
    static class SplashAd implements TTSplashAd {
        private static final int TYPE = 3;
        private final LinearLayout view;
        private final TextView skip;

        SplashAd(Context context, AdSlot slot) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.addView(label(context, "Splash ad of slot " + slot.codeId));
            skip = label(context, "Skip");
            view.addView(skip);
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            boolean[] over = {false};
            view.setOnClickListener(v -> listener.onAdClicked(v, TYPE));
            skip.setOnClickListener(v -> {
                if (over[0]) return;
                over[0] = true;
                listener.onAdSkip();
            });
            post(() -> listener.onAdShow(view, TYPE), 0);
            post(() -> {
                if (over[0]) return;
                over[0] = true;
                listener.onAdTimeOver();
            }, SPLASH_MS);
        }
    }

    /** A reward video that, once shown, plays to its end, grants the slot's reward and closes. */
    static class RewardVideoAd implements TTRewardVideoAd {
        private final AdSlot slot;
        private RewardAdInteractionListener listener;

        RewardVideoAd(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // a reward video downloads nothing
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String customScene) {
            // Plays nothing and ignores its arguments: show, complete, a verified reward and close
            // come in one posted step, so onAdVideoBarClick, onVideoError and onSkippedVideo never
            // fire; Pangle plays the video in its own screen.
            RewardAdInteractionListener l = listener;
            if (l == null) return;
            post(() -> {
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
                l.onAdClose();
            }, 0);
        }
    }
}
