// Stand-in for the Baidu Mobads SDK's NativeErrorCode: why a feed request failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode { LOAD_AD_FAILED }
