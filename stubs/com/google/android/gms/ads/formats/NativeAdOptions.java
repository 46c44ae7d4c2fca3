// Stand-in for the AdMob SDK's NativeAdOptions: options of a native ad request.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
