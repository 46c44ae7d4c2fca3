package com.calsavik.sharkweather.widget

import android.graphics.Bitmap
import java.io.File

/**
 * The picture a share sends: a saved file, or a bitmap when there is no file.
 */
class ShareBean(val bitmap: Bitmap? = null, val file: File? = null)
