/*
 * A plain Binder with no added members, returned by MyWidgetService's onBind.
 */
package com.calsavik.sharkweather.service

import android.os.Binder

public class ServiceBinder : Binder()
