/*
 * Shows a mixed feed of news rows and ad rows in a RecyclerView, choosing one of three news
 * layouts or a shared ad layout for each row. News rows are bound straight from their
 * NewsAdListBean. Ad rows stay collapsed to zero size until an ad view is stored in mCacheAds
 * under the row's title joined with its index. loadCacheAd requests ads for a window of up to ten
 * rows, and updateAd reloads a single slot. When a load finishes, the row is redrawn at once, or,
 * while isNotificAd is false, its index waits in mCacheUpdate until notificCacheUpdate runs.
 */
package com.calsavik.sharkweather.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calsavik.adhouse.AdTypeRegistry
import com.calsavik.adhouse.VendorRes
import com.calsavik.adhouse.interfaces.AdResultListener
import com.calsavik.adhouse.model.AdRes
import com.calsavik.adhouse.utils.LogUtil
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.constant.AdConstant
import com.calsavik.sharkweather.db.bean.AdModle
import com.calsavik.sharkweather.db.bean.NewsAdListBean
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.isAdNews
import com.calsavik.sharkweather.util.loadImageWithPlaceholder

import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * mContext is cast to Activity whenever an ad is requested, so building this adapter with any
 * other Context makes loadCacheAd and updateAd throw ClassCastException.
 */
class NewsAdapter(private val mContext: Context, mDatas: MutableList<NewsAdListBean>) : NewsRecyclerAdapter<NewsAdListBean>(mContext, mDatas) {

    /**
     * Custom news view types; onCreate tells them apart from the AdTypeRegistry codes by plain
     * equality, so none of them may equal an ad code.
     */
    private val TYPE_IMAGE_1:Int = -101

    private val TYPE_IMAGE_3:Int = -103

    private val TYPE_VIDEO:Int = -104


    private val TYPE_AD_VIEW: Int = -109


    /**
     * Keys are the ad row's title followed by its index, so title "feed" at index 7 gives "feed7";
     * each value pairs the vendor with the single ad view shown in that slot.
     */
    private var mCacheAds: MutableMap<Any, AdModle> = mutableMapOf()
    // 是否立即刷新广告
    private var isNotificAd: Boolean = true
    // 缓存需要刷新的广告
    private var mCacheUpdate: MutableSet<Int> = mutableSetOf()



    /**
     * Ad rows are checked first and take the type AdTypeRegistry gives for their title, before any
     * header or footer check; the ad check reads datas at the raw position, while the news checks
     * below read it at position minus headerCount.
     */
    override fun getItemViewType(position: Int): Int {

        if (getItem(position).isAdNews()){
            return AdTypeRegistry.getTypeCode(datas[position].title)

        }

        if (headerCount != 0 && position == 0) {
            return NewsRecyclerAdapter.getHeaderType()

        } else if (footerCount != 0 && position == itemCount - 1) {
            return NewsRecyclerAdapter.getFooterType()
        }

        // Image count wins over the video flag: a row with three or more images and videoNews "1"
        // still gets TYPE_IMAGE_3. onBind repeats this order, so both places must change together.
        if (datas[position - headerCount].imagesList.size >= 3){
            return TYPE_IMAGE_3
        }else if (datas[position - headerCount].videoNews == "1"){
            return TYPE_VIDEO
        }else{
            return TYPE_IMAGE_1
        }
    }

    /**
     * With false, loaded ads are not redrawn straight away; their indices gather in mCacheUpdate
     * until notificCacheUpdate runs.
     */
    fun setNotificAd(notific: Boolean) {
        isNotificAd = notific
    }

    // Before a pull refresh: rows move, so ads cached by position are dropped and load again.
    fun prepareRefresh() {
        clearAdCache()
        clearCacheUpdate()
    }

    /**
     * Once the map is empty, every ad row collapses on its next bind until loadCacheAd or updateAd
     * fills its slot again.
     */
    fun clearAdCache() {
        mCacheAds.clear()
    }

    // 清除缓存的数据
    fun clearCacheUpdate() {
        mCacheUpdate.clear()
    }

    // 通知更新所有缓存了的数据
    fun notificCacheUpdate() {
        // Uses payload 0, the same one loadCacheAd uses for an immediate redraw; the set is
        // cleared afterwards, so each index is redrawn once per call.
        for (i in mCacheUpdate) {
            notifyItemChanged(i, 0)
        }
        mCacheUpdate.clear()
    }

    /**
     * Reads datas directly, with no header offset applied.
     */
    fun getItem(position:Int): NewsAdListBean {
        return datas[position]
    }

    /**
     * holder must be non-null, or the !! throws. The lookup only hits when realPosition equals the
     * index that loadCacheAd or updateAd used when storing the ad; a miss sets the row to GONE at
     * 0 by 0.
     */
    private fun bindAdData(viewHolder: RecyclerView.ViewHolder?,realPosition:Int,data:NewsAdListBean){
        val itemView = viewHolder!!.itemView
        val layoutParams = itemView.layoutParams

        val key = data.title

        if (!mCacheAds.containsKey("$key$realPosition")) {
            itemView.visibility = View.GONE
            layoutParams.height = 0
            layoutParams.width = 0
            itemView.layoutParams = layoutParams
            return
        }
        // The cast happens only after a cache hit, so a missing ad never needs an AdViewHolder; a
        // holder of another type throws ClassCastException here, which onBind catches.
        viewHolder as AdViewHolder
        val cachedAd = mCacheAds["$key$realPosition"]!!
        val adView = cachedAd.adView
        val adVendor =  cachedAd.adVendor
        val layout = viewHolder.itemView.findViewById<FrameLayout>(R.id.express_ad_container)
        if (adView != null) {
            itemView.visibility = View.VISIBLE
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.layoutParams = layoutParams

            layout.removeAllViews()
            // An Android view can have only one parent, and adding one that still has a parent
            // throws IllegalStateException; the cached view may still sit in the container of a
            // holder that was recycled or rebound.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }
            layout.addView(adView)
            // 广告渲染成功后再绑定展示
            adVendor.renderAd(adView)
        } else {
            // A cached entry without a view hides the row like a cache miss, and the container is
            // emptied so an older ad does not stay attached.
            itemView.visibility = View.GONE
            layoutParams.height = 0
            layoutParams.width = 0
            itemView.layoutParams = layoutParams

            layout.removeAllViews()
        }

        viewHolder.itemView.findViewById<TextView>(R.id.bottomDivideradView).setBackgroundColor(Color.parseColor("#e8e8e8"))

    }


    /**
     * Every ad code from AdTypeRegistry shares the item_express_ad layout; any other view type
     * throws NullPointerException.
     */
    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        if(viewType ==TYPE_IMAGE_1){
            return ImageOneViewHolder(inflater!!.inflate(R.layout.item_news_img_1, parent,false))
        }else if(viewType ==TYPE_IMAGE_3){
            return ImageThreeViewHolder(inflater!!.inflate(R.layout.item_news_img_3, parent,false))
        }else if(viewType ==TYPE_VIDEO){
            return VideoViewHolder(inflater!!.inflate(R.layout.item_news_video, parent,false))
        }else if(viewType == AdTypeRegistry.getDefaultCode() || viewType ==AdTypeRegistry.getSmallPicCode() || viewType ==AdTypeRegistry.getBigPicCode() || viewType ==AdTypeRegistry.getMulPicCode() || viewType ==AdTypeRegistry.getVideoCode()){
            return AdViewHolder(inflater!!.inflate(R.layout.item_express_ad, parent,false))
        }else{
            throw NullPointerException()
        }
    }

    /**
     * News rows recompute their type in the same order as getItemViewType. Each branch sets text,
     * colours, alpha and visibility on every bind, so a recycled holder does not keep values from
     * the row it showed before.
     */
    @SuppressLint("ResourceAsColor")
    override fun onBind(holder: RecyclerView.ViewHolder?, position: Int, data: NewsAdListBean) {
        if (data.isAdNews()){
            try {
                bindAdData(holder,position,data)
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Reached only after bindAdData throws; returning keeps ad rows away from the news holder
        // casts below, leaving the row as it was.
        if (data.isAdNews()) {
            return
        }
        val viewType: Int
        // Must match getItemViewType, or the holder cast in the chosen branch throws
        // ClassCastException.
        if (data.imagesList.size >= 3){
           viewType =TYPE_IMAGE_3
        }else if (data.videoNews == "1"){
            viewType =TYPE_VIDEO
        }else{
            viewType =TYPE_IMAGE_1
        }

        if (viewType ==TYPE_IMAGE_1){
            val viewHolder = holder as ImageOneViewHolder
            // An empty list hides the image; otherwise the first image loads at 120 by 90 dp, with
            // bg_default_color shown meanwhile.
            if (data.imagesList.isEmpty()) {
                viewHolder.itemView.findViewById<ImageView>(R.id.image_type_1).visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<ImageView>(R.id.image_type_1).loadImageWithPlaceholder(
                        data.imagesList[0].imgPath, R.drawable.bg_default_color, false,
                        DisplayUtils.dp2px(mContext, 120), DisplayUtils.dp2px(mContext,90))
                viewHolder.itemView.findViewById<ImageView>(R.id.image_type_1).visibility = View.VISIBLE
            }
            viewHolder.itemView.findViewById<TextView>(R.id.title_type_1).text = data.title
            viewHolder.itemView?.let {
                val imgBg = it.findViewById<RelativeLayout>(R.id.img_1_bg)
                imgBg?.let {
                    it.setBackgroundResource(R.drawable.bg_news_press)
                }
            }
            viewHolder.itemView?.findViewById<TextView>(R.id.title_type_1)?.setTextColor(Color.parseColor("#333333"))
            viewHolder.itemView?.findViewById<TextView>(R.id.source_type_1)?.setTextColor(Color.parseColor("#40343842"))
            viewHolder.itemView?.findViewById<TextView>(R.id.bottomDividerImgOne)?.setBackgroundColor(Color.parseColor("#e8e8e8"))
            viewHolder.itemView?.findViewById<ImageView>(R.id.image_type_1)?.alpha =1f
            // Tag priority is hot first, then the video flag, which shows the ad string, then
            // recommend; with none set, the tag is hidden so a recycled row loses its old tag.
            if (data.hotNews!= null && data.hotNews =="1"){
                viewHolder.itemView.findViewById<TextView>(R.id.tagText_type_1).text = mContext.resources.getString(R.string.hot)
                viewHolder.itemView.findViewById<TextView>(R.id.tagText_type_1).visibility = View.VISIBLE
            }else if (data.videoNews!= null && data.videoNews =="1"){
                viewHolder.itemView.findViewById<TextView>(R.id.tagText_type_1).text = mContext.resources.getString(R.string.ad)
                viewHolder.itemView.findViewById<TextView>(R.id.tagText_type_1).visibility = View.VISIBLE
            }else if (data.recommondNews!= null && data.recommondNews =="1"){
                viewHolder.itemView.findViewById<TextView>(R.id.tagText_type_1).text = mContext.resources.getString(R.string.recommend)
                viewHolder.itemView.findViewById<TextView>(R.id.tagText_type_1).visibility = View.VISIBLE
            }else{
                viewHolder.itemView.findViewById<TextView>(R.id.tagText_type_1).visibility = View.GONE
            }
            viewHolder.itemView.findViewById<TextView>(R.id.source_type_1).text = data.source
        }else if (viewType ==TYPE_VIDEO){
            val viewHolder = holder as VideoViewHolder
            if (data.imagesList.isEmpty()) {
                viewHolder.itemView.findViewById<ImageView>(R.id.coverImage).visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<ImageView>(R.id.coverImage).loadImageWithPlaceholder(
                        data.imagesList[0].imgPath, R.drawable.bg_default_color)
                viewHolder.itemView.findViewById<ImageView>(R.id.coverImage).visibility = View.VISIBLE
            }
            viewHolder.itemView.findViewById<TextView>(R.id.video_title).text = data.title
            viewHolder.itemView.findViewById<TextView>(R.id.sourceName).text = data.source
            viewHolder.itemView.findViewById<TextView>(R.id.video_title).setTextColor(Color.parseColor("#f6f6f6"))
            viewHolder.itemView?.findViewById<TextView>(R.id.sourceName)?.setTextColor(Color.parseColor("#40343842"))
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.bg).setBackgroundColor(Color.parseColor("#ffffff"))
            viewHolder.itemView?.findViewById<TextView>(R.id.bottomDividerVideo)?.setBackgroundColor(Color.parseColor("#e8e8e8"))
            viewHolder.itemView?.findViewById<ImageView>(R.id.coverImage)?.alpha =1f
            viewHolder.itemView?.findViewById<ImageView>(R.id.playBtn)?.alpha=1f

            // duration holds whole seconds. Zero hides the label, and a non-numeric value makes
            // toLong throw NumberFormatException. A null video or an empty duration leaves the
            // label as it was.
            data.video?.let {
                if (!TextUtils.isEmpty(data.video.duration)) {
                    val duration =data.video.duration.toLong() * 1000
                    if (duration != 0L) {
                        // Formatting the length as milliseconds since the epoch in GMT turns it
                        // into minutes and seconds: "95" gives 95000 ms and shows "01:35".
                        val formatter = SimpleDateFormat("mm:ss")
                        formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
                        viewHolder.itemView.findViewById<TextView>(R.id.video_duration).text = formatter.format(duration)
                        viewHolder.itemView.findViewById<TextView>(R.id.video_duration).visibility = View.VISIBLE
                    } else {
                        viewHolder.itemView.findViewById<TextView>(R.id.video_duration).visibility = View.GONE
                    }
                }
            }
        }else if (viewType ==TYPE_IMAGE_3){
            val viewHolder = holder as ImageThreeViewHolder
            // This branch is reached only with three or more images, so indices 0 to 2 exist.
            viewHolder.itemView.findViewById<ImageView>(R.id.image_1).loadImageWithPlaceholder(
                    data.imagesList[0].imgPath, R.drawable.bg_default_color, false,
                    DisplayUtils.dp2px(mContext,120),DisplayUtils.dp2px(mContext,90))

            viewHolder.itemView.findViewById<ImageView>(R.id.image_2).loadImageWithPlaceholder(
                    data.imagesList[1].imgPath, R.drawable.bg_default_color, false,
                    DisplayUtils.dp2px(mContext,120),DisplayUtils.dp2px(mContext,90))
            if (data.imagesList.size == 2){
                viewHolder.itemView.findViewById<ImageView>(R.id.image_3).visibility = View.INVISIBLE
            }else {
                viewHolder.itemView.findViewById<ImageView>(R.id.image_3).loadImageWithPlaceholder(
                        data.imagesList[2].imgPath, R.drawable.bg_default_color, false,
                        DisplayUtils.dp2px(mContext,120),DisplayUtils.dp2px(mContext,90))
                viewHolder.itemView.findViewById<ImageView>(R.id.image_3).visibility = View.VISIBLE
            }
            viewHolder.itemView.findViewById<TextView>(R.id.title).text = data.title
            viewHolder.itemView?.let {
                val imgBg = it.findViewById<RelativeLayout>(R.id.img_3_bg)
                imgBg?.let {
                    it.setBackgroundResource(R.drawable.bg_news_press)
                }
            }
            viewHolder.itemView?.findViewById<TextView>(R.id.title)?.setTextColor(Color.parseColor("#333333"))
            viewHolder.itemView?.findViewById<TextView>(R.id.source)?.setTextColor(Color.parseColor("#40343842"))
            viewHolder.itemView?.findViewById<TextView>(R.id.bottomDividerImgThree)?.setBackgroundColor(Color.parseColor("#e8e8e8"))

            viewHolder.itemView?.findViewById<ImageView>(R.id.image_1)?.alpha =1f
            viewHolder.itemView?.findViewById<ImageView>(R.id.image_2)?.alpha =1f
            viewHolder.itemView?.findViewById<ImageView>(R.id.image_3)?.alpha =1f

            // Same tag order as the one-image row. Here the video flag can be set, since image
            // count decides the layout before the video flag does.
            if (data.hotNews!= null && data.hotNews =="1"){
                viewHolder.itemView.findViewById<TextView>(R.id.tagText).text = mContext.resources.getString(R.string.hot)
                viewHolder.itemView.findViewById<TextView>(R.id.tagText).visibility = View.VISIBLE
            }else if (data.videoNews!= null && data.videoNews =="1"){
                viewHolder.itemView.findViewById<TextView>(R.id.tagText).text = mContext.resources.getString(R.string.ad)
                viewHolder.itemView.findViewById<TextView>(R.id.tagText).visibility = View.VISIBLE
            }else if (data.recommondNews!= null && data.recommondNews =="1"){
                viewHolder.itemView.findViewById<TextView>(R.id.tagText).text = mContext.resources.getString(R.string.recommend)
                viewHolder.itemView.findViewById<TextView>(R.id.tagText).visibility = View.VISIBLE
            }else{
                viewHolder.itemView.findViewById<TextView>(R.id.tagText).visibility = View.GONE
            }

            viewHolder.itemView.findViewById<TextView>(R.id.source).text = data.source
        }
    }



    /**
     * Drops the slot's cached ad first, so the row collapses on any bind until the new ad arrives.
     * The vendorRes passed in is stored with the view, and a null value makes renderAds throw at
     * the !!.
     */
    fun updateAd(vendorRes: VendorRes?, index: Int, key: String){
        if (mCacheAds.containsKey("$key$index")) {
            mCacheAds.remove("$key$index")
        }
        AdTypeRegistry.loadAd( key,mContext as Activity,object : AdResultListener{
            override fun renderAds(adView: AdRes) {
                LogUtil.instance.log("加载广告",key)
                if (!adView.adViews.isNullOrEmpty()){
                    mCacheAds.put("$key$index", AdModle(vendorRes!!, adView.adViews!![0]))
                    // Redraws the row at once, whatever isNotificAd holds.
                    notifyItemChanged(index,null)
                }
            }

            // Each call reloads the same slot through updateAd, replacing the ad at this index
            // with a fresh one.
            override fun bindView(view: View?) {
                LogUtil.instance.log("点击了广告",vendorRes.toString())
                updateAd(vendorRes, index, key)
            }
        })
    }

    /**
     * Does nothing when AdConstant.isOpenAdNew is 0 or startIndex is past the data. Scans from
     * startIndex up to, but not including, the smaller of startIndex + 10 and datas.size: with 25
     * rows, start 20 scans 20 to 24 and start 0 scans 0 to 9.
     */
    fun loadCacheAd(startIndex: Int,mNewsLayoutManager:LinearLayoutManager) {

        if (AdConstant.isOpenAdNew == 0){
            return
        }

        if (startIndex >= datas.size) {
            return
        }
        val count: Int
        if (datas.size - startIndex >= 10) {
            count = startIndex + 10
        } else {
            count = datas.size
        }
        for (i in startIndex until count) {
            if (datas[i].isAdNews()) {
                val key = datas[i].title
                // A cached ad is skipped; the scan goes on to the rest of the window.
                if (mCacheAds.containsKey("$key$i")) { // 不刷新缓存的广告
                    continue
                }

                // vendorRes is filled from loadAd's return value and read inside the callbacks, so
                // renderAds must run after loadAd returns; a callback fired during loadAd would
                // find it null and throw at the !!.
                var vendorRes: VendorRes? = null
                vendorRes = AdTypeRegistry.loadAd(key,mContext as Activity,object : AdResultListener{
                    override fun renderAds(adView: AdRes) {
                        if (!adView.adViews.isNullOrEmpty()){
                            mCacheAds.put("$key$i", AdModle(vendorRes!!, adView.adViews!![0]))
                            if (isNotificAd) {
                                // Handler() binds to the calling thread's Looper, so loadCacheAd
                                // must run on a thread that has one; the redraw goes out after 4
                                // ms with payload 0.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        notifyItemChanged(i, 0)
                                    }

                                }, 4)
                            } else { // 只缓存界面中没有刷新的广告
                                // The ad is already in mCacheAds, so any bind before
                                // notificCacheUpdate still shows it; the index only waits for the
                                // explicit redraw.
                                mCacheUpdate.add(i)
                            }
                        }
                    }

                    override fun bindView(view: View?) {
                        // Reloads this slot through updateAd, whose redraw ignores isNotificAd.
                        updateAd(vendorRes, i, key)
                    }

                })

            }
        }
    }

    //广告点击事件接口
    interface OnAdClickListener<in T> {
        /**
         * Receives the row position and its item; setOnAdClickListener keeps one listener and
         * replaces any earlier one.
         */
        fun onAdClick(position: Int, data: T)
    }

    private var mAdListener: OnAdClickListener<NewsAdListBean>? = null

    fun setOnAdClickListener(listener: OnAdClickListener<NewsAdListBean>) {
        this.mAdListener = listener
    }


    /**
     * The four holders add nothing to FixedViewHolder; onBind looks up every child view by id on
     * each bind.
     */
    inner class ImageOneViewHolder(view: View) : NewsRecyclerAdapter.FixedViewHolder(view)
    inner class ImageThreeViewHolder(view: View) : NewsRecyclerAdapter.FixedViewHolder(view)
    inner class VideoViewHolder(view: View) : NewsRecyclerAdapter.FixedViewHolder(view)
    inner class AdViewHolder(view: View) : NewsRecyclerAdapter.FixedViewHolder(view)

}
