/*
 * Keeps one process-wide list of loaded AdMob interstitial ads so one can be shown without waiting
 * for a load. loadAd starts a request and, when it succeeds, puts the ad at the front of the list
 * and prunes the list. showCachedAd prunes expired entries and shows the front ad, or starts a
 * load instead. Both methods read and replace the same cachedAds field.
 */
package com.calsavik.sharkweather.ad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calsavik.sharkweather.db.bean.AdmobBean;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdCache {

    private static InterstitialAdCache instance;
    private List<AdmobBean>cachedAds=new ArrayList<>();

    /**
     * Created on the first call; later calls return the same object.
     */
    public static InterstitialAdCache getInstance() {
        if(instance==null)
            instance=new InterstitialAdCache();
        return instance;
    }

    private static List<AdmobBean>filterNotShowed(List<AdmobBean>list){
        // Null or empty input is returned unchanged; otherwise a new list is returned.
        if(list==null||list.size()<=0)
            return list;
        List<AdmobBean> kept = new ArrayList<>();
        for (AdmobBean bean : list) {
            if (bean.isHasShowed()) {
                continue;
            }
            kept.add(bean);
        }
        return kept;
    }

    private static List<AdmobBean>filterExpired(List<AdmobBean>list){
        if(list==null||list.size()<=0)
            return list;
        List<AdmobBean> kept = new ArrayList<>();
        for (AdmobBean bean : list) {
            // The age limit is 30 * 60 * 1000 = 1,800,000 ms. The absolute difference also drops
            // ads stamped more than 30 minutes in the future. For example, an ad stored 31 minutes
            // ago is removed.
            if (Math.abs(System.currentTimeMillis() - bean.getAdTime()) > 30 * 60 * 1000) {
                continue;
            }
            kept.add(bean);
        }
        return kept;
    }

    /**
     * Drops ads older than 30 minutes, then shows and discards the newest cached ad. With nothing
     * cached it only starts a load, so this call shows nothing.
     */
    public void showCachedAd(Context context){
        cachedAds=filterExpired(cachedAds);
        if(cachedAds!=null&&cachedAds.size()>0&&cachedAds.get(0)!=null){
            cachedAds.get(0).getInterstitialAd().show();
            cachedAds.get(0).setHasShowed(true);
            cachedAds.remove(0);
        }else {
            loadAd(context);
        }
    }

    public void loadAd(Context context){
        // A new request starts only while two or fewer ads are cached. With sizes 0, 1 or 2 a load
        // begins; with 3 or more nothing happens.
        if(cachedAds.size()<=2){
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(AdKeys.INSTANCE.getGoogleInterKey());
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(interstitialAd!=null&&interstitialAd.isLoaded()){
                        AdmobBean bean = new AdmobBean();
                        bean.setAdTime(System.currentTimeMillis());
                        bean.setHasShowed(false);
                        bean.setInterstitialAd(interstitialAd);
                        // Inserting at index 0 keeps the newest ad first, where showCachedAd takes
                        // it from.
                        cachedAds.add(0,bean);
                        cachedAds=filterExpired(cachedAds);
                        cachedAds=filterNotShowed(cachedAds);
                    }
                }

            });

        }
    }
}
