/*
 * Base for pages in a tab pager; both hooks do nothing unless a page overrides the one it needs.
 */
package com.calsavik.sharkweather.fragment

import androidx.fragment.app.Fragment

/**
 * A page of a tab pager; the host may tell it that it fills the screen or that the window paused.
 */
abstract class BaseTabFragment : Fragment() {

    open fun showFullScreen(fullScreen: Boolean) {}

    open fun windowPause() {}
}
