// Stand-in for the Baidu Mobads SDK's AdView: only its app-id setup, which always succeeds.
package com.baidu.mobads;

import android.content.Context;

public class AdView {
    public static void setAppSid(Context context, String appSid) {
        // the stand-in needs no app id
    }
}
