// Stand-in for the GDT ad SDK's AdError: why a request got no ad.
package com.qq.e.comm.util;

public class AdError {
    /** Code of a request that can't be filled (here: an empty position id). */
    public static final int NO_AD = 5004;
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static AdError noAd() {
        return new AdError(NO_AD, "no ad for an empty position id");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
