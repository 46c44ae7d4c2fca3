/*
 * A ServiceConnection whose connect and disconnect callbacks do nothing, for binding a service
 * without reacting to it.
 */
package com.calsavik.sharkweather.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class EmptyServiceConnection : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }
}
