// Stand-in for Umeng push's UMessage: a push message (the activity it opens, its url, its extras).
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String activity;
    public String url;
    public Map<String, String> extra = new HashMap<>();
}
