// Stand-in for Xiaomi push's MiPushMessage: a push message (none arrive in the stand-in).
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
