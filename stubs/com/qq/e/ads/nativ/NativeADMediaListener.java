// Stand-in for the GDT ad SDK's NativeADMediaListener: playback events of a video ad (none occur in the stand-in).
package com.qq.e.ads.nativ;

public interface NativeADMediaListener {
}
