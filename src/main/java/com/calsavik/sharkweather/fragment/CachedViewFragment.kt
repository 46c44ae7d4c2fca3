/*
 * Memoizes findViewById results per id on the fragment's root view and drops them in
 * onDestroyView, so a recreated view never returns stale children.
 */
package com.calsavik.sharkweather.fragment

import android.view.View
import androidx.fragment.app.Fragment

/**
 * 惰性加载
 */
abstract class CachedViewFragment : Fragment() {

    abstract fun initData()
    abstract fun onVisibilityChanged(visible: Boolean)

    /**
     * 惰性加载 LazyLoad
     * 用来存放 findViewById 的控件
     */
    private var viewCache: HashMap<Int, View?>? = null

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache?.get(id)
        val itemView = view
        // Null entries are looked up again; with no root view yet, nothing is cached.
        if (v == null && itemView != null) {
            v = itemView.findViewById(id)
            viewCache?.put(id, v)
        }
        return v
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
