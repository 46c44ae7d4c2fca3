// Stand-in for the Baidu Mobads SDK's BaiduXAdSDKContext: shutting the SDK down.
package com.baidu.mobads.production;

public class BaiduXAdSDKContext {
    public static void exit() {
        // the stand-in holds nothing to free
    }
}
