/*
 * PagerAdapter's update cycle is mapped onto one FragmentTransaction: between startUpdate and
 * finishUpdate, instantiateItem and destroyItem only queue adds and removes, and finishUpdate
 * commits them at once. The object ViewPager holds for each page is a Page, not the fragment, so
 * position bookkeeping and visibility both work from it.
 */
package com.calsavik.sharkweather.adapter.pager

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

/**
 * A fragment pager adapter whose pages are keyed by state objects instead of positions: each page
 * keeps the state it was made for, so when the list changes it moves with its state (getItemPosition
 * asks indexOfState when the state at its position is another) and a page whose state is gone is
 * dropped (POSITION_NONE). Pages out of reach are removed from the FragmentManager and made again
 * through getItem. The page in front gets the user-visible hint once it is added, the others lose it.
 */
abstract class StateFragmentPagerAdapter<T>(private val fragmentManager: FragmentManager) : PagerAdapter() {

    /**
     * position is where the state was last found, and getItemPosition moves it when the list
     * shifts.
     */
    private class Page<T>(val fragment: Fragment, val state: T, var position: Int)

    private val pages = ArrayList<Page<T>>()
    /**
     * Opened lazily by pendingTransaction and null between updates.
     */
    private var transaction: FragmentTransaction? = null
    private var primary: Fragment? = null

    abstract fun getItem(i: Int): Fragment

    abstract fun getState(i: Int): T

    abstract fun isSameState(oldState: T, newState: T): Boolean

    abstract fun indexOfState(state: T): Int

    override fun startUpdate(container: ViewGroup) {
        // Fragments are added by container id, so a ViewPager without an id fails here before any
        // transaction starts.
        check(container.id != View.NO_ID) { "ViewPager with adapter $this requires a view id" }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = getItem(position)
        // New pages start hidden, and only setPrimaryItem and finishUpdate make one visible.
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false
        pendingTransaction().add(container.id, fragment)
        return Page(fragment, getState(position), position).also { pages.add(it) }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val page = obj as Page<*>
        pages.remove(page)
        pendingTransaction().remove(page.fragment)
        if (page.fragment === primary) primary = null
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = (obj as Page<*>).fragment
        if (fragment !== primary) {
            primary?.setMenuVisibility(false)
            primary?.userVisibleHint = false
            fragment.setMenuVisibility(true)
            primary = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Runs the queued adds and removes synchronously, even after the state has been saved.
        transaction?.commitNowAllowingStateLoss()
        transaction = null
        primary?.userVisibleHint = true
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = (obj as Page<*>).fragment.view === view

    override fun getItemPosition(obj: Any): Int {
        @Suppress("UNCHECKED_CAST")
        val page = obj as Page<T>
        // Example: states [A,B,C] become [X,A,B,C]. Page A at 0 no longer matches X, and
        // indexOfState(A) is 1, so its position becomes 1 and ViewPager moves it.
        if (page.position < count && isSameState(page.state, getState(page.position))) return POSITION_UNCHANGED
        val index = indexOfState(page.state)
        // ViewPager then calls destroyItem for this page.
        if (index < 0) return POSITION_NONE
        page.position = index
        return index
    }

    private fun pendingTransaction(): FragmentTransaction =
        transaction ?: fragmentManager.beginTransaction().also { transaction = it }
}
