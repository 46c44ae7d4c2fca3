/*
 * Wraps a mutable list of items in a RecyclerView adapter that can put one optional header view
 * before the data and one optional footer view after it, so each adapter position is shifted by
 * headerCount when mapped to a data index. Subclasses supply onCreate and onBind for normal rows,
 * while header and footer rows reuse their single stored views and are never bound. Mutation
 * methods change mDatas first and then send the matching notify call at the shifted position. When
 * a listener is set, binding gives each normal row click handlers that capture its data index and
 * item, and a long click records the row's screen location for getItemLocation.
 */
package com.calsavik.sharkweather.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class NewsRecyclerAdapter<T>(
    mContext: Context,
    mDatas: MutableList<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * item点击监听接口
     */
    interface OnItemClickListener<in T> {
        //点击事件
        fun onItemClick(position: Int, data: T)

        //长按事件
        fun onItemLongClick(position: Int, data: T)
    }

    private var mTopImgHeaderView: ImageView? = null
    private var mTopPromptHeaderView: TextView? = null
    private val tvTip: TextView? = null
    private var rl_showNewsRemind: FrameLayout? = null
    private var flLoadSuucessHint: FrameLayout? = null
    private var flLoadingAnim: FrameLayout? = null
    private var ivLoading: ImageView? = null
    private var topView: View? = null
    private var mFooterView: View? = null
    private var mHeaderView: View? = null
    private var mListener: OnItemClickListener<T>? = null
    var mDatas: MutableList<T> = mDatas
    /**
     * Reused buffer that long clicks fill with the row's on-screen x and y; getItemLocation hands
     * out this same array, so a later long click overwrites values a caller still holds.
     */
    private var mLocation = IntArray(2)
    protected var inflater: LayoutInflater? = LayoutInflater.from(mContext)

    /**
     * 获取/设置footerView
     */
    var footerView: View?
        get() = mFooterView
        set(footerView) {
            mFooterView = footerView
            // A full refresh is used because adding or removing the footer changes the item count
            // and which position is the footer.
            notifyDataSetChanged()
        }

    /**
     * Always 0 or 1; this is the offset between adapter positions and data indices used by every
     * notify call below.
     */
    val headerCount: Int
        get() = if (mHeaderView == null) 0 else 1

    /**
     * 获取/设置headerView
     */
    var headerView: View?
        get() = mHeaderView
        set(headerView) {
            mHeaderView = headerView
            notifyDataSetChanged()
        }

    fun getItemLocation(): IntArray {
        return mLocation
    }

    fun hasFooter(): Boolean {
        return mFooterView != null
    }

    fun hasHeader(): Boolean {
        return mHeaderView != null
    }

    /**
     * 移除footerView
     */
    fun removeFooterView() {
        if (mFooterView != null) {
            mFooterView = null
            notifyDataSetChanged()
        }
    }

    val footerCount: Int
        get() = if (mFooterView == null) 0 else 1

    /**
     * Both getters return mDatas itself as a read-only view, not a copy, so later mutations show
     * through.
     */
    val datas: List<T>
        @JvmName("datas") get() = mDatas

    fun getDatas(): List<T> = mDatas

    /**
     * 设置监听器
     *
     * @param listener
     */
    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        // The listener is read only while binding, so rows already on screen pick it up only once
        // they are bound again.
        mListener = listener
    }

    /**
     * 往集合前面添加数据
     *
     * @param datas
     */
    fun addFirstItems(datas: List<T>?) {
        // Null or empty input returns with no notification.
        if (datas == null || datas.size == 0) {
            return
        }
        mDatas.addAll(0, datas)
        // New items go before the existing data, so the inserted range starts right after the
        // header. Every row is rebound, so the shifted rows' click listeners capture their new
        // positions.
        notifyItemRangeInserted(headerCount, datas.size)
        notifyItemRangeChanged(headerCount, mDatas.size)
    }

    /**
     * 往集合后面添加数据
     *
     * @param datas 数据集合
     */
    fun addMoreDatas(datas: List<T>?) {
        if (datas != null && datas.size != 0) {
            // Appending needs no rebind of existing rows because none of their positions move.
            val oldSize = mDatas.size
            mDatas.addAll(oldSize, datas)
            // e.g. 10 items with a header means the insertion starts at adapter position 11.
            notifyItemRangeInserted(oldSize + headerCount, datas.size)
        }
    }

    /**
     * 添加一项数据
     *
     * @param model
     */
    fun addLastItem(model: T) {
        // T may be nullable; a null model is dropped rather than inserted.
        if (model == null) {
            return
        }
        addItem(mDatas.size, model)
    }

    /**
     * 设置指定位置的数据
     *
     * @param location
     * @param newModel
     */
    fun setItemByLocation(location: Int, newModel: T) {
        // location is a data index, and the header offset turns it into the adapter position, e.g.
        // index 2 with a header refreshes position 3.
        mDatas[location] = newModel
        notifyItemChanged(location + headerCount)
    }

    /**
     * 清空列表
     */
    fun clear() {
        // Header and footer stay set, so afterwards getItemCount counts only them.
        mDatas.clear()
        notifyDataSetChanged()
    }

    /**
     * 移除一项数据
     *
     * @param model
     */
    fun removeItem(model: T) {
        // The model must be in the list, matched by equals; otherwise indexOf gives -1 and
        // removeAt(-1) throws IndexOutOfBoundsException.
        removeItem(mDatas.indexOf(model))
    }

    /**
     * 移除一项数据
     *
     * @param position
     */
    fun removeItem(position: Int) {
        mDatas.removeAt(position)
        // Every following row is rebound so its captured click position matches; e.g. with a
        // header and 6 items, removing index 2 notifies removal at 3 and a change of 3 rows
        // starting at 3.
        notifyItemRemoved(headerCount + position)
        notifyItemRangeChanged(headerCount + position, datas.size - position)
    }

    /**
     * 添加一项数据
     *
     * @param position
     * @param model
     */
    fun addItem(position: Int, model: T) {
        mDatas.add(position, model)
        // Inserted rows shift the ones after them, so those are rebound too; e.g. inserting at
        // index 1 into 4 items with a header notifies insertion at 2 and a change of 4 rows from
        // 2.
        notifyItemInserted(headerCount + position)
        notifyItemRangeChanged(headerCount + position, datas.size - position)
    }

    /**
     * 往集合最前面添加一项数据
     *
     * @param model
     */
    fun addFirstItem(model: T) {
        addItem(0, model)
    }

    /**
     * 刷新当前结点到指定结点
     *
     * @param oldModel
     * @param newModel
     */
    fun setItem(oldModel: T, newModel: T) {
        // oldModel must be present, matched by equals, or index -1 reaches the list setter and it
        // throws.
        setItemByLocation(mDatas.indexOf(oldModel), newModel)
    }

    override fun getItemCount(): Int {
        // Data size plus one each for header and footer; e.g. 10 items with both gives 12, with
        // the header at 0 and the footer at 11.
        var itemCount = mDatas.size
        itemCount = if (mHeaderView == null) {
            itemCount
        } else {
            itemCount + 1
        }
        return if (mFooterView == null) {
            itemCount
        } else itemCount + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Header is checked first, so with no data and both views set, position 0 is the header
        // and 1 the footer.
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER
        }
        return if (mFooterView != null && position == itemCount - 1) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }

    fun getRealPosition(holder: RecyclerView.ViewHolder?): Int {
        // Uses the holder's layout position, unlike onBindViewHolder; the holder must be non-null
        // or the !! throws NullPointerException.
        val position = holder!!.layoutPosition
        return if (mHeaderView == null) position else position - 1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        // In a grid only the header spans every column; normal rows and the footer take one span
        // each.
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == TYPE_HEADER) layoutManager.spanCount else 1
                }
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return
        }
        if (getItemViewType(position) == TYPE_FOOTER) {
            return
        }
        // Header and footer carry no data, so only normal rows get past this point. The bind
        // position is used, as the layout position may still be the pre-layout one.
        val realPosition: Int = position - headerCount
        val data: T = mDatas[realPosition]
        onBind(viewHolder, realPosition, data)
        // Listeners are attached only if one is set at bind time; a recycled holder otherwise
        // keeps whatever click handlers its view already had.
        if (mListener != null) {
            val type = getItemViewType(position)
            if (type < -109 || type > -105) {
                viewHolder.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) {
                            return
                        }
                        // realPosition and data are captured at bind time, so shifted rows must be
                        // rebound, which the range-change calls in the mutation methods do.
                        mListener?.onItemClick(realPosition, data)
                    }
                })
                viewHolder.itemView?.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View): Boolean {
                        // The screen location is stored before the callback so onItemLongClick can
                        // read it through getItemLocation.
                        if (getItemViewType(position) != TYPE_HEADER && getItemViewType(position) != TYPE_FOOTER) {
                            viewHolder.itemView?.getLocationOnScreen(mLocation)
                        }
                        mListener?.onItemLongClick(realPosition, data)
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true
                    }
                })
            }
        }
    }

    /**
     * 创建ViewHolder，不一致的界面自己重新实现
     *
     * @param parent
     * @param viewType
     * @return
     */
    abstract fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (mHeaderView != null && viewType == TYPE_HEADER) {
            // The one stored header view becomes the holder's item view and is never passed to
            // onBind.
            FixedViewHolder(mHeaderView!!)
        } else if (mFooterView != null && viewType == TYPE_FOOTER) {
            FixedViewHolder(mFooterView!!)
        } else onCreate(parent, viewType)
    }

    /**
     * 格式化数据显示界面
     *
     * @param viewHolder
     * @param realPosition
     * @param data
     */
    abstract fun onBind(
        viewHolder: RecyclerView.ViewHolder?,
        realPosition: Int,
        data: T
    )

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        //当被加载到window上时调用, 注意，一般调用一次。
        //此方法用于解决瀑布流 中 header的 充满整行问题
        val layoutParams = holder.itemView.layoutParams
        // In a staggered grid the header, at layout position 0, fills the row.
        if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val position = holder.layoutPosition
            if (mHeaderView != null && position == 0) {
                layoutParams.isFullSpan = true
            }
        }
    }

    /**
     * Plain holder for header and footer rows; it is open so subclasses can reuse it for their own
     * rows.
     */
    open class FixedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * getItemViewType returns only these three values, so onCreate receives TYPE_NORMAL for
         * every data row.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_NORMAL = 1
        private const val TYPE_FOOTER = 2
        fun getFooterType(): Int {
            return TYPE_FOOTER
        }

        fun getHeaderType(): Int {
            return TYPE_HEADER
        }

        fun getNormalType(): Int {
            return TYPE_NORMAL
        }
    }
}
