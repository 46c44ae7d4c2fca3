/*
 * Keeps a pager's pages as two parallel lists, weather fragments and one Placeholder each, so the
 * state-based pager base can match pages after data changes. Pages are added at either end,
 * removed by index or replaced wholesale, each followed by notifyDataSetChanged; notifyFragment
 * shows the selected page and hides the rest.
 */
package com.calsavik.sharkweather.adapter

import androidx.fragment.app.FragmentManager
import com.calsavik.sharkweather.adapter.pager.StateFragmentPagerAdapter
import com.calsavik.sharkweather.fragment.WeatherBaseFragment

class WeathersAdapter(fragmentManager: FragmentManager) : StateFragmentPagerAdapter<Placeholder?>(fragmentManager) {
    /**
     * Holds one Placeholder per fragment at the same index, and every mutator updates both lists
     * together so positions stay aligned.
     */
    private var mDatas: MutableList<Placeholder> = ArrayList()
    private var mFragments: MutableList<WeatherBaseFragment> = ArrayList()

    override fun getItem(position: Int): WeatherBaseFragment {
        return mFragments[position]
    }

    override fun getState(position: Int): Placeholder? {
        // Positions past the end give null instead of throwing.
        return if (mDatas.size > position) mDatas[position] else null
    }

    override fun isSameState(oldState: Placeholder?, newState: Placeholder?): Boolean {
        // A null old state never matches, even a null new state.
        return oldState?.equals(newState) ?: false
    }

    override fun indexOfState(data: Placeholder?): Int {
        return mDatas.indexOf(data)
    }

    override fun getCount(): Int {
        return mDatas.size
    }

    fun loadFragment(fragment: WeatherBaseFragment) {
        mFragments.add(fragment)
        mDatas.add(Placeholder())
        notifyDataSetChanged()
    }

    fun loadHeadFragment(fragment: WeatherBaseFragment) {
        mFragments.add(0, fragment)
        mDatas.add(0, Placeholder())
        notifyDataSetChanged()
    }

    fun removeFragments(fragmentsIndex: List<Int>) {
        val removedFragments: MutableList<WeatherBaseFragment> = ArrayList()
        val removedData: MutableList<Placeholder> = ArrayList()
        // Entries are collected first and removed afterwards, so indices do not shift mid-loop;
        // indices out of range are ignored.
        mFragments.forEachIndexed { index, fragment ->
            if (fragmentsIndex.contains(index)) {
                removedData.add(mDatas[index])
                removedFragments.add(fragment)
            }
        }
        mDatas.removeAll(removedData)
        mFragments.removeAll(removedFragments)
        notifyDataSetChanged()
    }

    fun initData(fragments: List<WeatherBaseFragment>) {
        mFragments.clear()
        mDatas.clear()
        mFragments.addAll(fragments)
        // one data entry per fragment
        fragments.forEach { fragment ->
            mDatas.add(Placeholder())
        }
        notifyDataSetChanged()
    }

    fun notifyFragment(pos: Int) {
        // An out-of-range pos hides every fragment.
        mFragments.forEachIndexed { index, fragment ->
            if (index == pos) {
                fragment.onShow(true)
            }else{
                fragment.onHide()
            }
        }
    }
}
