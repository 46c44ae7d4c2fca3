// Stand-in for Huawei HMS push's HmsMessaging: turning push on or off succeeds, reported on the main looper.
package com.huawei.hms.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static final HmsMessaging INSTANCE = new HmsMessaging();

    public static HmsMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public Task<Void> turnOnPush() {
        return new Done();
    }

    public Task<Void> turnOffPush() {
        return new Done();
    }

    private static class Done extends Task<Void> {
        @Override
        public Task<Void> addOnCompleteListener(OnCompleteListener<Void> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }

        @Override
        public boolean isSuccessful() {
            // This always reports success, while HMS reports a failed switch through isSuccessful.
            return true;
        }
    }
}
