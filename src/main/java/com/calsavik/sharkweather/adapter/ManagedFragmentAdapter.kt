/*
 * Keeps a pager's fragments in one list and a parallel list of Placeholder state tokens, one per
 * fragment at the same index, which StateFragmentPagerAdapter reads through getState and
 * indexOfState. Every add, remove or replace edits both lists in step and then calls
 * notifyDataSetChanged. getCount reads the state list, so the two lists must stay the same length.
 * selectFragment and reloadFragment pass visibility and reset calls to the fragments by index.
 */
package com.calsavik.sharkweather.adapter

import androidx.fragment.app.FragmentManager
import com.calsavik.sharkweather.adapter.pager.StateFragmentPagerAdapter
import com.calsavik.sharkweather.fragment.WeatherBaseFragment

class ManagedFragmentAdapter(fragmentManager: FragmentManager) :
    StateFragmentPagerAdapter<Placeholder?>(fragmentManager) {
    /**
     * Entry i pairs with fragments[i], and each added fragment gets a fresh Placeholder.
     */
    private var states: MutableList<Placeholder?> = ArrayList()
    private var fragments: MutableList<WeatherBaseFragment> = ArrayList()

    fun addFirstFragment(fragment: WeatherBaseFragment) {
        fragments.add(0, fragment)
        states.add(0, Placeholder())
        notifyDataSetChanged()
    }

    fun reloadFragment(index: Int) {
        // An index at or past the end does nothing.
        if (index < fragments.size)
            fragments[index].resetPageData()
    }

    fun selectFragment(index: Int) {
        val listSize = fragments.size
         // The fragment at index gets onShow(true) and every other fragment gets onHide, so an
         // index outside 0 until size hides them all.
         for (i in 0 until listSize){
             val fragment = fragments[i]
             if (i==index) fragment.onShow(true)
             else fragment.onHide()
         }
    }

    override fun getCount(): Int {
        return states.size
    }

    override fun getState(i: Int): Placeholder? {
        // Past the end this returns null rather than throwing.
        return if (states.size > i) states[i] else null
    }

    override fun getItem(i: Int): WeatherBaseFragment {
        return fragments[i]
    }

    override fun isSameState(oldState: Placeholder?, newState: Placeholder?): Boolean {
        return oldState?.equals(newState) ?: false
    }

    override fun indexOfState(state: Placeholder?): Int {
        return states.indexOf(state)
    }

    fun removeFragments(fragmentsIndex: List<Int?>) {
        val removedFragments: MutableList<WeatherBaseFragment> =
            ArrayList()
        val removedStates: MutableList<Placeholder?> = ArrayList()
        val size = fragments.size
        // Only indexes in 0 until size are matched, so out-of-range or null entries are ignored.
        // Matches are gathered first and removed afterwards so the loop's indexes stay valid.
        for (i in 0 until size) {
            val fragment = fragments[i]
            if (fragmentsIndex.contains(i)) {
                removedStates.add(states[i])
                removedFragments.add(fragment)
            }
        }
        states.removeAll(removedStates)
        fragments.removeAll(removedFragments)
        notifyDataSetChanged()
    }

    fun addFragment(fragment: WeatherBaseFragment) {
        fragments.add(fragment)
        states.add(Placeholder())
        notifyDataSetChanged()
    }

    fun setFragments(fragments: List<WeatherBaseFragment>) {
        this.fragments.clear()
        states.clear()
        this.fragments.addAll(fragments)
        for (fragment in fragments) {
            states.add(Placeholder())
        }
        notifyDataSetChanged()
    }
}
