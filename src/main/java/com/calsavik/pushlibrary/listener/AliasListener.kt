/*
 * Callback that receives an alias with a context; either may be null.
 */
package com.calsavik.pushlibrary.listener

import android.content.Context

interface AliasListener{
    fun onAlias(context: Context?, alias: String?)
}
