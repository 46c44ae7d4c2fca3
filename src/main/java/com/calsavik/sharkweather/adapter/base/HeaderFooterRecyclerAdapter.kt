/*
 * Base RecyclerView adapter that lays out an optional header view at position 0, then the data
 * list, then an optional footer view at the last position, so adapter positions differ from data
 * indexes by getHeaderCount. Subclasses create item holders through onCreateItemViewHolder and
 * bind them through onBindItem, which receives data indexes. The header and footer are wrapped in
 * FixedViewHolder and are never bound. Each edit method changes datas and then sends RecyclerView
 * notifications shifted by the header count. When a listener is set, each bind attaches click and
 * long-click handlers that capture that bind's data index and item.
 */
package com.calsavik.sharkweather.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 *RecyclerView.Adapter基类，可添加HeaderView和FooterView，支持item的点击回调
 */
abstract class HeaderFooterRecyclerAdapter<T>(mContext: Context, mDatas: MutableList<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built from the constructor's context in init, so subclasses can inflate their item layouts.
     */
    protected var inflater: LayoutInflater? = null
    private var headerView: View? = null
    private var footerView: View? = null

    /**
     * Held by reference, so edits made through dataItems or getDatas change what the adapter shows
     * without sending any notification.
     */
    private var datas: MutableList<T> = mDatas

    /**
     * Contravariant, so a listener written for a supertype of T is accepted.
     */
    private var itemClickListener: ItemClickListener<in T>? = null

    init {
        inflater = LayoutInflater.from(mContext)
    }

    /**
     * Swaps the list without notifying, so the caller must trigger a refresh.
     */
    fun setDatas(datas: MutableList<T>) {
        this.datas = datas
    }

    /**
     * remove footer view
     */
    fun removeFooterView() {
        if (footerView != null) {
            footerView = null
            notifyDataSetChanged()
        }
    }

    /**
     * remove header view
     */
    fun removeHeaderView() {
        if (headerView != null) {
            headerView = null
            notifyDataSetChanged()
        }
    }

    fun getFooterCount(): Int {
        return if (footerView == null) 0 else 1
    }

    fun getHeaderCount(): Int {
        return if (headerView == null) 0 else 1
    }

    fun addFirstDatas(list: List<T>?) {
        if (list == null || list.isEmpty()) return
        // Example: with a header and three new items, the inserts land at adapter positions 1 to
        // 3.
        datas.addAll(0, list)
        //必须要加上header的item数量
        notifyItemRangeInserted(getHeaderCount(), list.size)
        // Rebinds the new items and the shifted old ones, so their click listeners capture their
        // new positions.
        notifyItemRangeChanged(getHeaderCount(), datas.size)

    }

    /**
     * add data to datas
     */
    fun addDatas(list: List<T>?) {
        if (list == null || list.isEmpty()) return
        // Example: with a header and five items, adding two notifies inserts at adapter positions
        // 6 and 7.
        val start = datas.size
        datas.addAll(start, list)
        //必须要加上header的item数量
        notifyItemRangeInserted(start + getHeaderCount(), list.size)
    }

    fun addLastItem(item: T) {
        // Only a nullable T can reach this check, and null items are dropped.
        if (item == null) return
        val size = datas.size
        addItem(size, item)
    }

    val dataItems: MutableList<T>
        /**
         * get all datas
         */
        get() = datas

    /**
     * set footer view
     */
    fun setFooterView(view: View?) {
        // Unlike removeFooterView, passing null here still notifies.
        footerView = view
        notifyDataSetChanged()
    }

    /**
     * get headerview
     */
    fun getHeaderView(): View? {
        // Null when no header is set.
        return headerView
    }

    /**
     * get footerview
     */
    fun getFooterView(): View? {
        return footerView
    }

    /**
     * if has footerview
     */
    fun hasFooter(): Boolean {
        return footerView != null
    }

    /**
     * if has headerview
     */
    fun hasHeader(): Boolean {
        return headerView != null
    }

    /**
     * to set a item click listener
     *
     */
    fun setItemClickListener(listener: ItemClickListener<in T>) {
        this.itemClickListener = listener
    }

    /**
     * set a header view
     */
    fun setHeaderView(view: View?) {
        headerView = view
        notifyDataSetChanged()
    }

    /**
     * Example: four data items with both a header and a footer give a count of six.
     */
    override fun getItemCount(): Int {
        var count = datas.size
        if (headerView != null) {
            count++
        }
        if (footerView != null) {
            count++
        }
        return count
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Only the header type spans the whole row. Footer and data items take one span each.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == headerType) layoutManager.spanCount else 1
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: a header, a footer and three items give a count of 5, with position 0 the
        // header, 4 the footer and 1 to 3 the items. With empty data the footer sits at 1.
        if (headerView != null && position == 0) {
            return headerType
        }
        if (footerView != null && position == itemCount - 1) {
            return footerType
        }
        return itemType
    }


    /**
     * The header, at layout position 0, goes full span.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val lp = holder.itemView.layoutParams
        // Staggered grids have no span lookup, so the header's layout params are flagged full span
        // when its view is attached.
        if (lp != null
            && lp is StaggeredGridLayoutManager.LayoutParams
            && headerView != null && holder.layoutPosition == 0
        ) {
            lp.isFullSpan = true
        }
    }

    /**
     * want to get adapter datas ,but it may dont't contains headers items
     */
    fun getDatas(): MutableList<T> {
        return datas
    }


    /**
     * get the "real" position for data
     */
    fun getRealPosition(holder: RecyclerView.ViewHolder?): Int {
        // holder must not be null. While a layout is pending, the layout position can differ from
        // the bind position.
        val position = holder!!.layoutPosition
        return if (headerView == null) position else position - 1
    }

    /**
     * Called for every view type other than a set header or footer.
     */
    abstract fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder

    /**
     * position is the data index, with the header already subtracted.
     */
    abstract fun onBindItem(viewHolder: RecyclerView.ViewHolder?, position: Int, item: T)


    fun setItemAt(position: Int, item: T) {
        // position is a data index, and the notification shifts it by the header count.
        datas[position] = item
        notifyItemChanged(position + getHeaderCount())
    }

    fun clear() {
        // Header and footer stay in place.
        datas.clear()
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        datas.removeAt(position)
        //必须要加上header的item数量
        notifyItemRemoved(getHeaderCount() + position)
        // Example: with a header and five items, removing index 1 leaves four, so adapter
        // positions 2 to 4 are rebound and their handlers pick up new data indexes.
        notifyItemRangeChanged(getHeaderCount() + position, (dataItems.size - position))
    }

    fun addItem(position: Int, item: T) {
        datas.add(position, item)
        //必须要加上header的item数量
        notifyItemInserted(getHeaderCount() + position)
        // Example: with a header and three items, adding at index 1 makes four, so adapter
        // positions 2 to 4 are rebound.
        notifyItemRangeChanged(getHeaderCount() + position, (dataItems.size - position))
    }

    fun addFirstItem(item: T) {
        addItem(0, item)
    }

    fun replaceItem(oldItem: T, newItem: T) {
        // indexOf matches the first equal item and gives -1 when none matches.
        setItemAt(datas.indexOf(oldItem), newItem)
    }

    fun removeData(item: T) {
        removeItem(datas.indexOf(item))
    }

    companion object {
        /**
         * View type codes: header 0, item 1, footer 2.
         */
        private val TYPE_HEADER = 0
        private var TYPE_ITEM = 1
        private var TYPE_FOOTER = 2

        val headerType: Int
            /**
             * get header viewtype
             */
            get() = TYPE_HEADER


        val itemType: Int
            /**
             * get content viewtype
             */
            get() = TYPE_ITEM

        /**
         * get footer viewtype
         */
        val footerType: Int
            get() = TYPE_FOOTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (headerView != null && viewType == headerType) {
            // The stored header view itself becomes the holder's view, so it is reused rather than
            // inflated.
            return FixedViewHolder(headerView!!)
        }

        if (footerView != null && viewType == footerType) {
            return FixedViewHolder(footerView!!)
        }

        return onCreateItemViewHolder(parent, viewType)
    }

    /**
     * the viewholder for header/footer
     */
    open class FixedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer views are fixed and need no binding.
        if (getItemViewType(position) == headerType) return
        if (getItemViewType(position) == footerType) return

        // The bind position, as the layout position may still be the pre-layout one.
        val realPosition = position - getHeaderCount()
        // Example: with a header, adapter position 3 reads datas[2].
        val item = datas[realPosition]
        onBindItem(viewHolder, realPosition, item)

        // Handlers are attached only if a listener is already set at this bind. A listener set
        // later reaches a holder only on its next bind.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener {
                // position and realPosition are fixed at bind time, which is why inserts and
                // removals rebind the shifted range.
                if (getItemViewType(position) == headerType
                    || getItemViewType(position) == footerType
                ) {
                    return@setOnClickListener
                }
                if (itemClickListener != null) itemClickListener!!.onItemClick(realPosition, item)
            }

            viewHolder.itemView.setOnLongClickListener {
                if (getItemViewType(position) == headerType
                    || getItemViewType(position) == footerType
                ) {
                    return@setOnLongClickListener false
                }
                if (itemClickListener != null) itemClickListener!!.onItemLongClick(
                    realPosition,
                    item
                )
                // The long press is consumed, so no click follows it.
                true
            }
        }
    }

    /**
     * Receives the data index and item captured when the view was last bound.
     */
    interface ItemClickListener<T> {
        /**
         * do something when a item clicked
         */
        fun onItemClick(position: Int, item: T)

        /**
         * do something when a item long-clicked
         */
        fun onItemLongClick(position: Int, item: T)
    }
}
