/*
 * Holds an optional list of ad views, null until one is assigned.
 */
package com.calsavik.adhouse.model

import android.view.View

data class AdRes(var adViews: List<View>? = null)
