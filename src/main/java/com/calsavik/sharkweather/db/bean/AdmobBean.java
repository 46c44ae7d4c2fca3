/*
 * Holds a Google Mobile Ads InterstitialAd alongside a Long time value and a shown flag, through
 * plain getters and setters with no checks. adTime starts null and hasShowed false until set.
 */
package com.calsavik.sharkweather.db.bean;

import com.google.android.gms.ads.InterstitialAd;

public class AdmobBean {
    private InterstitialAd interstitialAd;
    private Long adTime;
    private boolean hasShowed;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public Long getAdTime() {
        return adTime;
    }

    public boolean isHasShowed() {
        return hasShowed;
    }

    public void setAdTime(Long adTime) {
        this.adTime = adTime;
    }

    public void setHasShowed(boolean hasShowed) {
        this.hasShowed = hasShowed;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
