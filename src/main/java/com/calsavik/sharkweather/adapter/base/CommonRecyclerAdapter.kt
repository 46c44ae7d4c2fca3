/*
 * Wraps a mutable list in a RecyclerView adapter that can put one optional header view before the
 * data rows and one optional footer view after them. Every adapter position is the data index plus
 * headerCount, and each mutator edits mDatas and then sends the matching notify call with that
 * offset. Header and footer rows are built as FixedViewHolder around the stored views and are
 * never bound, while the subclass's onCreate and onBind create and bind the data rows. Click and
 * long-click callbacks are attached at bind time and carry the data index and item captured then.
 */
package com.calsavik.sharkweather.adapter.base

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Subclasses supply row creation and binding; mDatas is the live list the adapter reads, so edits
 * made to it directly send no notify calls.
 */
abstract class CommonRecyclerAdapter<T>(mContext: Context, var mDatas: MutableList<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val datas: MutableList<T>
        get() = mDatas

    private var mHeaderView: View? = null
    private var mFooterView: View? = null
    /**
     * Set once in init from the constructor context, for subclasses to inflate their row layouts.
     */
    protected var inflater: LayoutInflater?
    private var mListener: HeaderFooterRecyclerAdapter.ItemClickListener<in T>? = null

    var headerView: View?
        get() = mHeaderView
        set(headView) {
            // Any header change rebinds everything, since every data position shifts by one.
            mHeaderView = headView
            notifyDataSetChanged()
        }

    fun removeHeaderView() {
        if (mHeaderView != null) {
            mHeaderView = null
            notifyDataSetChanged()
        }
    }

    var footerView: View?
        get() = mFooterView
        set(footView) {
            mFooterView = footView
            notifyDataSetChanged()
        }

    fun removeFooterView() {
        if (mFooterView != null) {
            mFooterView = null
            notifyDataSetChanged()
        }
    }

    val headerCount: Int
        get() = if (mHeaderView == null) 0 else 1
    val footerCount: Int
        get() = if (mFooterView == null) 0 else 1

    /**
     * Affects only rows bound afterwards, because onBindViewHolder attaches click handlers only
     * when a listener is already present.
     */
    fun setItemClickListener(listener: HeaderFooterRecyclerAdapter.ItemClickListener<in T>) {
        mListener = listener
    }

    fun addNewDatas(datas: List<T>?) {
        if (datas != null && datas.isNotEmpty()) {
            mDatas.addAll(0, datas)
            // New data goes in front of the old, so adapter positions start right after the
            // header. Every row is rebound so the shifted rows' captured click positions move too.
            notifyItemRangeInserted(headerCount, datas.size)
            notifyItemRangeChanged(headerCount, mDatas.size)
        }
    }

    fun addDatas(datas: List<T>?) {
        if (datas != null && datas.isNotEmpty()) {
            val size = mDatas.size
            mDatas.addAll(size, datas)
            // Appended rows start after the header and the existing data; with a header and 4
            // items, adding 2 inserts at positions 5 and 6.
            notifyItemRangeInserted(headerCount + size, datas.size)
        }
    }

    fun clear() {
        mDatas.clear()
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        mDatas.removeAt(position)
        notifyItemRemoved(headerCount + position)
        // Rows after the removed one are rebound so their captured click positions drop by one.
        notifyItemRangeChanged(headerCount + position, datas.size - position)
    }

    fun removeItem(model: T) {
        // The model must be in the list; indexOf returns -1 otherwise and removeAt(-1) throws.
        removeItem(mDatas.indexOf(model))
    }

    fun addItem(position: Int, model: T) {
        mDatas.add(position, model)
        notifyItemInserted(headerCount + position)
        notifyItemRangeChanged(headerCount + position, datas.size - position)
    }

    fun addFirstItem(model: T) {
        addItem(0, model)
    }

    fun addLastItem(model: T) {
        // A null model is skipped without any notification.
        if (model != null) {
            addItem(mDatas.size, model)
        }
    }

    fun setItemByLocation(location: Int, newModel: T) {
        mDatas[location] = newModel
        notifyItemChanged(headerCount + location)
    }

    fun setItem(oldModel: T, newModel: T) {
        setItemByLocation(mDatas.indexOf(oldModel), newModel)
    }

    fun hasHeader(): Boolean {
        return mHeaderView != null
    }

    fun hasFooter(): Boolean {
        return mFooterView != null
    }

    override fun getItemViewType(position: Int): Int {
        // With a header, a footer and 3 items, itemCount is 5: position 0 is the header, 4 is the
        // footer and 1 to 3 are data rows.
        return if (mHeaderView != null && position == 0) {
            TYPE_HEADER
        } else if (mFooterView != null && position == itemCount - 1) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        var size = mDatas.size
        if (mHeaderView != null) {
            size++
        }
        if (mFooterView != null) {
            size++
        }
        return size
    }

    abstract fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder
    abstract fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: T)
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer rows keep their fixed views and get no binding.
        if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) {
            return
        }
        // Uses the bind position, as the layout position may still be the pre-layout one. With a
        // header, position 3 maps to data index 2.
        val realPosition = position - headerCount
        val data = mDatas[realPosition]
        onBind(viewHolder, realPosition, data)
        if (mListener != null) {
            // The handlers capture realPosition and data from this bind, so they stay correct only
            // while later edits rebind the shifted rows, as the mutators above do.
            viewHolder?.itemView?.setOnClickListener { if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) {
            } else {
                if (mListener != null) {
                    mListener!!.onItemClick(realPosition, data)
                }
            } }
            viewHolder?.itemView?.setOnLongClickListener {
                if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) {
                    return@setOnLongClickListener false
                }
                if (mListener != null) {
                    mListener!!.onItemLongClick(realPosition, data)
                }
                // Returning true consumes the long press so no plain click follows it.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The same header or footer view instance is wrapped each time a holder of that type is
        // created.
        return if (mHeaderView != null && viewType == TYPE_HEADER) {
            FixedViewHolder(mHeaderView!!)
        } else if (mFooterView != null && viewType == TYPE_FOOTER) {
            FixedViewHolder(mFooterView!!)
        } else {
            onCreate(parent, viewType)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // the header spans the whole row of a grid
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Every other position, the footer included, takes one span.
                    return if (getItemViewType(position) == TYPE_HEADER) layoutManager.spanCount else 1
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
        // Staggered grids have no span lookup, so the header's full width is set on its layout
        // params when it attaches at position 0.
        if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams
                && mHeaderView != null && holder.layoutPosition == 0) {
            layoutParams.isFullSpan = true
        }
    }

    // position in the data list, skipping the header row
    fun getRealPosition(holder: RecyclerView.ViewHolder?): Int {
        // Uses the layout position, which can differ from the adapter position while a layout is
        // pending; the holder must not be null.
        val layoutPosition = holder!!.layoutPosition
        return if (mHeaderView != null) layoutPosition - 1 else layoutPosition
    }

    open class FixedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Header and footer types are handled before the subclass sees a viewType, so onCreate is
         * called only for other types.
         */
        val TYPE_HEADER = 0
        val TYPE_NORMAL = 1
        val TYPE_FOOTER = 2
    }

    init {
        inflater = LayoutInflater.from(mContext)
    }
}
