package com.calsavik.sharkweather;

/**
 * Holds only custom permission name strings, each prefixed with the application id
 * com.calsavik.sharkweather. Nothing here declares or requests them.
 */
public final class PermissionConfig {
    public static final class PushPermissions {
        public static final String PROCESS_PUSH_MSG = "com.calsavik.sharkweather.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.calsavik.sharkweather.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.calsavik.sharkweather.permission.PUSH_WRITE_PROVIDER";
        public static final String PUSH_MESSAGE = "com.calsavik.sharkweather.push.permission.MESSAGE";
        public static final String C2D_MESSAGE = "com.calsavik.sharkweather.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.calsavik.sharkweather.permission.MIPUSH_RECEIVE";
    }
}
