// Stand-in for Umeng push's UmengNotificationClickHandler: by default opens the clicked message's activity or url.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.umeng.message.entity.UMessage;
import java.util.Map;

public class UmengNotificationClickHandler {
    public void openActivity(Context context, UMessage message) {
        if (context == null || message == null || message.activity == null) return;
        Intent intent = new Intent().setClassName(context, message.activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, String> e : message.extra.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        context.startActivity(intent);
    }

    public void openUrl(Context context, UMessage message) {
        if (context == null || message == null || message.url == null) return;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
