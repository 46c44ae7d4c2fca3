// Stand-in for the GDT ad SDK's NativeADEventListener: events of a self-rendered ad (none occur in the stand-in).
package com.qq.e.ads.nativ;

public interface NativeADEventListener {
}
