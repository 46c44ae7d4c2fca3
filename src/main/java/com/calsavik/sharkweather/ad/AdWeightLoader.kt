/*
 * Picks which ad network fills a banner slot and a large native slot, then loads or binds that
 * network's ad into the given layouts. pickSmallNativeAd and pickBigNativeAd turn per-network
 * weights into a letter sequence such as "cbacbc". They store it as JSON through SpManager and
 * hand out one letter per call, restarting the sequence each new day or when the stored change
 * flag is set. showNativeAds calls a picker only for a layout that is empty. It routes each letter
 * to a cached ad, a fresh TT feed request, a GDT express request or AdSlotLoader. The show and
 * bind methods inflate layouts, fill in text and images, and register the views with the TT feed
 * ad along with listener objects that receive the caller's listener.
 */
package com.calsavik.sharkweather.ad

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.androidquery.AQuery
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.google.gson.Gson
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.constant.AdConstant
import com.calsavik.sharkweather.db.bean.AdBigNativeLocalBean
import com.calsavik.sharkweather.db.bean.AdSmallNativeLocalBean
import com.calsavik.sharkweather.manager.SpManager

object AdWeightLoader{

    /**
     * Inflates tt_ad_large_pic into parent and binds a TT feed ad to it: title, description, the
     * first image if it is valid, and an action button whose visibility and text depend on
     * interactionType. context must be an Activity whenever interactionType is 4.
     */
    fun showLargePicAd(
        parent: FrameLayout,
        nativeAd: TTFeedAd,
        context: Context,
        listener: DualActionListener
    ) {
        // attachToRoot is false, so parent supplies the layout params and addView on the next line
        // does the attaching; the view stays in parent even if no image loads.
        val adRoot = LayoutInflater.from(context).inflate(R.layout.tt_ad_large_pic, parent, false)
        parent.addView(adRoot)

        val adLayout: RelativeLayout = adRoot.findViewById(R.id.large_parent)
        val titleTextView: TextView = adRoot.findViewById(R.id.tv_listitem_ad_title)
        val descriptionTextView: TextView = adRoot.findViewById(R.id.tv_listitem_ad_desc)
        val imageView: ImageView = adRoot.findViewById(R.id.iv_listitem_icon)
        val actionButton: Button = adRoot.findViewById(R.id.iv_listitem_video)

        // The whole ad layout and the button are both clickable and creative views, so a tap on
        // either goes through the SDK's interaction handling.
        val clickableViews = mutableListOf<View>().apply {
            add(adLayout)
            add(actionButton)
        }
        val creativeViews = mutableListOf<View>().apply {
            add(adLayout)
            add(actionButton)
        }

        // Type 4 gets the Activity and the shared downloadListener before registration; the when
        // below sets them again for the same type.
        if (nativeAd.interactionType == 4) {
            nativeAd.setActivityForDownloadApp(context as Activity)
            nativeAd.setDownloadListener(downloadListener)
        }

        // LargePicInteractionListener receives parent, context and the caller's listener, so ad
        // events reach the caller through it.
        nativeAd.registerViewForInteraction(adLayout, clickableViews, creativeViews,
            LargePicInteractionListener(parent, context, listener))

        titleTextView.text = nativeAd.title
        descriptionTextView.text = nativeAd.description

        // Only the first image is shown; a null or empty list, or an invalid first image, leaves
        // imageView unset.
        if (nativeAd.imageList != null && nativeAd.imageList.isNotEmpty()) {
            val image = nativeAd.imageList[0]
            if (image != null && image.isValid) {
                // Glide ties the load to context, so the request follows that context's lifecycle.
                Glide.with(context).load(image.imageUrl).into(imageView)
            }
        }

        val interactionType = nativeAd.interactionType

        // Types 2 and 3 show the button as 查看详情 and type 5 shows it as 立即拨打. Type 4 shows the
        // button with the text the layout gives it. Any other type hides it.
        when (interactionType) {
            4 -> {
                if (context is Activity) {
                    nativeAd.setActivityForDownloadApp(context)
                }
                actionButton.visibility = View.VISIBLE
                (context as Activity?)?.let { nativeAd.setActivityForDownloadApp(it) }
                nativeAd.setDownloadListener(downloadListener)
            }
            2, 3 -> {
                actionButton.visibility = View.VISIBLE
                actionButton.text = "查看详情"
            }
            5 -> {
                actionButton.visibility = View.VISIBLE
                actionButton.text = "立即拨打"
            }
            else -> actionButton.visibility = View.GONE
        }
    }
    /** Orders "<weight><letter>" keys by weight, then by letter: "2a", "2b", "10a". */
    val weightKeyOrder: Comparator<String> = compareBy({ it.dropLast(1).toInt() }, { it })

    /**
     *
     * 权重计算逻辑根据3端的List信息生成本地持久化数据,选择出当天展示的广告以及第二天开始持久化的数据
     */
    @Synchronized
    fun pickBigNativeAd(gdtWeight:Int,ttWeight:Int,googleWeight:Int):String?{
        // Returns "a" from gdtWeight, "b" from ttWeight or "c" from googleWeight for the next
        // large native slot. Returns null when all weights are 0, or when a rebuild yields no
        // sequence.
        var result = ""
        // All three at zero returns before SpManager is read, so the stored sequence and change
        // flag stay as they are.
        if(gdtWeight==0&&ttWeight==0&&googleWeight==0) return null
        val adBigNativeStr = SpManager.getBigNativeJson()
        // A set change flag or an empty stored string sends the call to the rebuild branch, which
        // uses the current weights instead of the stored rotation.
        if(adBigNativeStr.isNotEmpty()&&!SpManager.getBigNativeChange()){//存在缓存结果且无变更标记
            val gson = Gson()
            val localResultBean = gson.fromJson(adBigNativeStr,AdBigNativeLocalBean::class.java)//获取本地缓存的权重结果
            //获取下一个广告位
            val changeString = localResultBean.getLocalChangeString()
            val constantString = localResultBean.getLocalConstantString()
            val time = localResultBean.getTime()
            val now = System.currentTimeMillis()//当前时间戳
            // With constant "cbacbc" and change "bacbc", this call returns "b" and stores "acbc".
            // When change is down to "c", the call returns "c" and stores the full "cbacbc" again,
            // so the rotation wraps instead of running dry.
            if(DateUtils.isSameDay(time,now)){//还在同一天 取localChangeString字符串
                if(changeString.isNotEmpty()){
                    result = changeString.first().toString()
                    val string = changeString.substring(1,changeString.length)//除去第一位
                    if(string.isNotEmpty()){//设置新下次权重数据
                        localResultBean.setLocalChangeString(string)
                    }else{//重置为完整序列
                        localResultBean.setLocalChangeString(constantString)
                    }
                }else{
                    result = constantString.first().toString()
                    val string = constantString.substring(1,constantString.length)//除去第一位
                    if(string.isNotEmpty()){//设置新下次权重数据
                        localResultBean.setLocalChangeString(string)
                    }else{//重置为完整序列
                        localResultBean.setLocalChangeString(constantString)
                    }
                }
            }else{//第二天以localConstantString字符串为主
                result = constantString.first().toString()
                val string = constantString.substring(1,constantString.length)//除去第一位
                if(string.isNotEmpty()){//设置新下次权重数据
                    localResultBean.setLocalChangeString(string)
                }else{//重置为完整序列
                    localResultBean.setLocalChangeString(constantString)
                }
                localResultBean.setTime(now)
            }
            // The updated bean is written back on every call, because the position in the rotation
            // lives only in SpManager.
            val adbigNativeJson = gson.toJson(localResultBean)
            SpManager.setBigNativeJson(adbigNativeJson)

        }else{//无缓存或需重新生成
            // Each nonzero weight becomes a key of the weight plus a letter, so equal weights from
            // two networks still give distinct keys; for example, 3 and 3 give "3a" and "3b".
            val keyMap = mutableMapOf<String,String>()
            if(gdtWeight!=0){
                keyMap["${gdtWeight}a"] = "a"
            }
            if(ttWeight!=0){
                keyMap["${ttWeight}b"] = "b"
            }
            if(googleWeight!=0){
                keyMap["${googleWeight}c"] = "c"
            }
            // Keys sort by weight, so first holds the lowest weight and three the highest. Equal
            // weights fall back to the letter, e.g. "2a" before "2b", and "2b" before "10a".
            val keySet = keyMap.keys.toSortedSet(weightKeyOrder)
            // first, two and three are taken in ascending order. With fewer than three keys the
            // missing ones are "", and a single key such as "5b" lands in first.
            val first = if(keySet.isNotEmpty()) keySet.first() else ""
            if(keySet.contains(first)){
                keySet.remove(first)
            }
            val two = if(keySet.isNotEmpty()) keySet.first() else ""
            if(keySet.contains(two)){
                keySet.remove(two)
            }
            val three = if(keySet.isNotEmpty()) keySet.first() else ""
            if(keySet.contains(three)){
                keySet.remove(three)
            }
            // A missing key gives null data and a count of -1, so the loops never append it.
            val threeData = if(keyMap.containsKey(three)) keyMap[three] else null
            val twoData = if(keyMap.containsKey(two)) keyMap[two] else null
            val firstData = if(keyMap.containsKey(first)) keyMap[first] else null
            // Each key's weight is parsed back without its letter, so 10 is read as 10.
            var threeInt = if(three.isNotEmpty()) Integer.parseInt(three.dropLast(1)) else -1
            var twoInt = if(two.isNotEmpty()) Integer.parseInt(two.dropLast(1)) else -1
            var firstInt = if(first.isNotEmpty()) Integer.parseInt(first.dropLast(1)) else -1
            var seq = ""
            //按权重交替拼接广告序列
            if(threeInt>0){
                while(threeInt>0){
                    seq+=threeData
                    threeInt-=1
                    if(twoInt>0){
                        seq+=twoData
                        twoInt-=1
                        if(firstInt>0){
                            seq+=firstData
                            firstInt-=1
                        }
                    }
                }
            }else if(twoInt>0){
                while(twoInt>0){
                    seq+=twoData
                    twoInt-=1
                    if(firstInt>0){
                        seq+=firstData
                        firstInt-=1
                    }
                }
            }else{
                while (firstInt>0){
                    seq+=firstData
                    firstInt-=1
                }
            }
            // Every positive weight appends at least once, so only negative weights leave seq
            // empty here; then null is returned and nothing is stored.
            if(seq.isEmpty()) return null
            // The first letter is served now and the rest becomes the change string, so the next
            // call on the same day continues with the second letter.
            result = seq.first().toString()
            val sequenceChangeString = seq.substring(1,seq.length)
            //构建本地模型数据
            val bean = AdBigNativeLocalBean(seq,sequenceChangeString,System.currentTimeMillis())
            val json = Gson().toJson(bean)
            SpManager.setBigNativeJson(json)
            // The new rotation is in place: later calls serve from it.
            SpManager.setBigNativeChange(false)
        }

        return result
    }

    /** 权重计算逻辑根据2端的List信息生成本地持久化数据,选择出当天展示的广告以及第二天开始持久化的数据 */
    @Synchronized
    fun pickSmallNativeAd(googleWeight: Int, ttWeight: Int): String? {
        // Same rotation as pickBigNativeAd with two sources: "a" comes from googleWeight and "b"
        // from ttWeight, kept in the small native JSON and change flag. Returns null when both
        // weights are 0 or the rebuilt sequence is empty.
        var result: String? = null

        if (googleWeight == 0 && ttWeight == 0) {
            return null
        }

        val adSmallNativeStr = SpManager.getSmallNativeJson()

        // The cached branch below matches the large picker step for step, only with its own stored
        // bean.
        if (adSmallNativeStr.isNotEmpty() && !SpManager.getSmallNativeChange()) {
            val gson = Gson()
            val localResultBean = gson.fromJson(adSmallNativeStr, AdSmallNativeLocalBean::class.java)

            val changeString = localResultBean.getLocalChangeString()
            val constantString = localResultBean.getLocalConstantString()
            val time = localResultBean.getTime()
            val now = System.currentTimeMillis()

            if (DateUtils.isSameDay(time,now)) {
                if (changeString.isNotEmpty()) {
                    result = changeString.first().toString()
                    val remainingString = changeString.substring(1, changeString.length)

                    if (remainingString.isNotEmpty()) {
                        localResultBean.setLocalChangeString(remainingString)
                    } else {
                        localResultBean.setLocalChangeString(constantString)
                    }
                } else {
                    result = constantString.first().toString()
                    val remainingString = constantString.substring(1, constantString.length)

                    if (remainingString.isNotEmpty()) {
                        localResultBean.setLocalChangeString(remainingString)
                    } else {
                        localResultBean.setLocalChangeString(constantString)
                    }
                }
            } else {
                result = constantString.first().toString()
                val remainingString = constantString.substring(1, constantString.length)

                if (remainingString.isNotEmpty()) {
                    localResultBean.setLocalChangeString(remainingString)
                } else {
                    localResultBean.setLocalChangeString(constantString)
                }
                localResultBean.setTime(now)
            }

            // Writing back on every call keeps the rotation position for the next call, including
            // across restarts.
            val adSmallNativeJson = gson.toJson(localResultBean)
            SpManager.setSmallNativeJson(adSmallNativeJson)
        } else {
            val keyMap = mutableMapOf<String, String>()

            if (googleWeight != 0) {
                keyMap["${googleWeight}a"] = "a"
            }

            if (ttWeight != 0) {
                keyMap["${ttWeight}b"] = "b"
            }

            // Sorted by weightKeyOrder, first holds the lower weight. With equal weights "a" sorts
            // first, so google 2 and tt 2 give first "2a" and two "2b", and seq becomes "baba".
            val keySet = keyMap.keys.toSortedSet(weightKeyOrder)
            val first = if (keySet.isNotEmpty()) keySet.first() else ""
            if (keySet.contains(first)) {
                keySet.remove(first)
            }

            val two = if (keySet.isNotEmpty()) keySet.first() else ""
            if (keySet.contains(two)) {
                keySet.remove(two)
            }

            val twoData = if (keyMap.containsKey(two)) keyMap[two] else null
            val firstData = if (keyMap.containsKey(first)) keyMap[first] else null
            var twoInt = if (two.isNotEmpty()) Integer.parseInt(two.dropLast(1)) else -1
            var firstInt = if (first.isNotEmpty()) Integer.parseInt(first.dropLast(1)) else -1

            // With google 1 and tt 2 the keys are "1a" and "2b", and the loop below appends "b",
            // "a", then "b", giving "bab".
            var seq = ""

            // The higher weight drives the loop and the lower one is added once per round while it
            // has count left, so each source appears exactly its weight.
            if (twoInt > 0) {
                while (twoInt > 0) {
                    seq += twoData
                    twoInt--

                    if (firstInt > 0) {
                        seq += firstData
                        firstInt--
                    }
                }
            } else {
                while (firstInt > 0) {
                    seq += firstData
                    firstInt--
                }
            }

            if (seq.isEmpty()) {
                return null
            }

            // For "bab" the rebuild call returns "b" and stores "ab". Later same-day calls return
            // "a" and "b", then the change string resets to "bab" and the next call returns "b"
            // again.
            result = seq.first().toString()

            val sequenceChangeString = seq.substring(1, seq.length)

            val bean = AdSmallNativeLocalBean(seq, sequenceChangeString, System.currentTimeMillis())

            val json = Gson().toJson(bean)
            SpManager.setSmallNativeJson(json)
            // Clearing the flag sends later calls to the cached branch until the flag is set
            // again.
            SpManager.setSmallNativeChange(false)
        }

        return result
    }

    //显示信息流广告
    fun showNativeAds(nativeLayout: FrameLayout,bannerLayout: FrameLayout,context:Context,mTTAdNative: TTAdNative?,listener:DualActionListener){

        // Each slot is filled only while it is empty, so a repeat call leaves a showing ad in
        // place and does not advance that slot's rotation.
        if(bannerLayout.childCount == 0) {
            val pickSmallResult =
            pickSmallNativeAd(AdConstant.googleSmallNativeWeight, AdConstant.ttSmallNativeWeight)
            if (!pickSmallResult.isNullOrEmpty()) {
                // In the small picker "a" comes from googleWeight and hands the banner to
                // AdSlotLoader.loadBanner.
                if (pickSmallResult == "a") {
                    AdSlotLoader().loadBanner(bannerLayout, context, listener)
                } else if (pickSmallResult == "b"){
                    // A TT ad already held by TtAdManager is shown on the UI thread, which
                    // requires context to be an Activity. Otherwise one ad is requested, and
                    // BannerFeedAdListener receives bannerLayout.
                    val ttSmallNativeFeedAd = TtAdManager.getInstance().nextSmallNativeFeedAd()
                    if (ttSmallNativeFeedAd != null && ttSmallNativeFeedAd.isNotEmpty()
                    ) {
                        (context as Activity).runOnUiThread(
                            ShowBannerRunnable(
                                ttSmallNativeFeedAd,
                                bannerLayout,
                                context,
                                listener
                            )
                        )
                    } else {
                        // The request asks for one ad at an accepted image size of 640 by 320. It
                        // is skipped when mTTAdNative is null, because of the safe call.
                        val adSlot = AdSlot.Builder()
                            .setCodeId(AdKeys.ttSmallNativeKey)
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(640, 320)
                            .setAdCount(1)
                            .build()
                        //调用feed广告异步请求接口
                        TTAdSdk.getAdManager().requestPermissionIfNecessary(context)
                        mTTAdNative?.loadFeedAd(
                            adSlot,
                            BannerFeedAdListener(context, bannerLayout, listener)
                        )
                    }
                }
            }
        }

        if(nativeLayout.childCount == 0){
            val pickNativeResult  = pickBigNativeAd(AdConstant.gdtBigNativeWeight,
                AdConstant.ttBigNativeWeight,
                AdConstant.googleBigNativeWeight)
            if(!pickNativeResult.isNullOrEmpty()){
                // In the big picker "a" is gdt, "b" is tt and "c" is google, a different lettering
                // from the small picker.
                if(pickNativeResult == "a"){
                    // A ready GDT view from GdtAdUtil is made visible, added and rendered.
                    // Otherwise a NativeExpressAD is built at width 1280 with automatic height,
                    // and GdtNativeExpressListener receives nativeLayout.
                    val gdtAdView = GdtAdUtil.getInstance().showNative()
                    if (gdtAdView != null) {
                        if (nativeLayout.childCount == 0) {
                            nativeLayout.visibility = View.VISIBLE
                            nativeLayout.removeAllViews()
                            nativeLayout.addView(gdtAdView)
                            gdtAdView.render()
                        }
                    } else {
                        //做广点通原生
                        val adSize = ADSize(1280, ADSize.AUTO_HEIGHT)
                        // context must be an Activity here, because the cast happens before the
                        // express ad is built.
                        val nativeExpressAD = NativeExpressAD(context as Activity,
                            adSize,
                            AdConstant.GDT_ID,
                            AdKeys.gdtNativeKey, GdtNativeExpressListener(nativeLayout,context,listener))
                        // loadAD(1) requests a single ad.
                        nativeExpressAD.loadAD(1)
                    }
                }else if(pickNativeResult == "b"){
                    // Same cached-or-request choice as the banner path, with NativeFeedAdListener
                    // receiving nativeLayout.
                    val ttNativeFeedAd = TtAdManager.getInstance().nextNativeFeedAd()
                    if (ttNativeFeedAd != null && ttNativeFeedAd.isNotEmpty()
                    ) {
                        (context as Activity).runOnUiThread(
                            ShowNativeRunnable(
                                ttNativeFeedAd,
                                nativeLayout,
                                context,
                                listener
                            )
                        )
                    } else {
                        //请求广告
                        val adSlot = AdSlot.Builder()
                            .setCodeId(AdKeys.ttNativeKey)
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(640, 320)
                            .setAdCount(1)
                            .build()
                        mTTAdNative?.loadFeedAd(
                            adSlot,
                            NativeFeedAdListener(context, nativeLayout, listener)
                        )
                    }
                }else if(pickNativeResult == "c"){
                    // Letter "c" hands the large slot to AdSlotLoader.loadNative.
                    AdSlotLoader().loadNative(nativeLayout,context,listener)
                }
            }
        }
    }

    fun loadIconAd(parent: LinearLayout, img: ImageView, name: TextView,context:Context,mTTAdNative: TTAdNative?,listener: SingleActionListener){
        // Requests one TT feed ad for the icon slot only when AD_SWITCH is 1. IconFeedAdListener
        // receives the views and the listener, and nothing is requested when mTTAdNative is null.
        if (AdConstant.AD_SWITCH == 1) {
            val nativeAdSlot: AdSlot = AdSlot.Builder()
                .setCodeId(AdKeys.ttIconKey)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build()
            mTTAdNative?.loadFeedAd(
                nativeAdSlot,
                IconFeedAdListener(parent, context, img, name, listener)
            )
        }
    }

    //tt的信息流广告展示
    fun showBannerAd(
        parent: FrameLayout,
        nativeAd: TTFeedAd,
        context: Context,
        listener:DualActionListener
    ) {
        // banner_ad_view is added to parent before the ad is checked, so parent gets the view even
        // when the ad has no images. Text, image and click handling are bound only when the first
        // image is valid.
        val adView = LayoutInflater.from(context).inflate(R.layout.banner_ad_view, parent, false)
        parent.addView(adView)
        val imgPoster = adView.findViewById<ImageView>(R.id.iv_banner_image)
        val tvTitle = adView.findViewById<TextView>(R.id.tv_banner_title)
        val tvDesc = adView.findViewById<TextView>(R.id.tv_banner_body)
        val closeButton = adView.findViewById<ImageView>(R.id.iv_banner_close)
        val imageList = nativeAd.getImageList()
        if (imageList != null && imageList.isNotEmpty()) {
            // The close button is wired as soon as a non-empty image list exists, with
            // BannerCloseClickListener receiving parent.
            closeButton.setOnClickListener(BannerCloseClickListener(parent))
            val poster = imageList[0]
            if (poster != null && poster.isValid()
            ) {
                // RoundedCorners(6) is the bitmap transform, and the image is resized to 200 by 130
                // pixels.
                val options = RequestOptions.bitmapTransform(RoundedCorners(6))
                    .override(200,130)
                Glide.with(context).load(poster.getImageUrl()).apply(options).into(imgPoster)
                tvDesc.setText(nativeAd.getDescription())
                tvTitle.setText(nativeAd.getTitle())
                // The whole banner view is both the clickable view and the creative view.
                val clickViewList: MutableList<View> = ArrayList<View>()
                clickViewList.add(adView)
                val creativeViewList: MutableList<View> = ArrayList<View>()
                creativeViewList.add(adView)
                // Type 4 requires context to be an Activity and registers the shared
                // downloadListener.
                if (nativeAd.getInteractionType() == 4) {
                    nativeAd.setActivityForDownloadApp(context as Activity)
                    nativeAd.setDownloadListener(downloadListener) // 注册下载监听器
                }
                //如果需要点击图文区域也能进行下载或者拨打电话动作，请使用registerViewForInteraction
                nativeAd.registerViewForInteraction(
                    adView as ViewGroup,
                    clickViewList,
                    creativeViewList,
                    BannerInteractionListener(parent, context, listener)
                )
            }
        }
    }

    /**
     * 绑定广告元素到结构上
     */
    fun bindIconAd(
        nativeAd: TTFeedAd,
        context: Context,
        img: ImageView,
        name: TextView,
        parent: LinearLayout,
        listener:SingleActionListener
    ) {
        // Binds only when the first image is valid. Otherwise img, name and parent are left
        // untouched and no click handling is registered.
        val imageList = nativeAd.getImageList()
        if (imageList != null && !imageList.isEmpty()) {
            val image = imageList[0]
            if (image != null && image.isValid) {
                val options = RequestOptions.centerCropTransform()
                Glide.with(context).load(image.imageUrl)
                    .apply(options)
                    .into(img)
                // The name shows at most five characters: "ABCDEFG" becomes "ABCDE", and shorter
                // titles stay whole.
                val title = nativeAd.title
                name.text =
                    if (title.length > 5) title.substring(0, 5) else title
                //可以被点击的view
                val clickViewList: MutableList<View?> = ArrayList<View?>()
                // parent is both the click target and the creative view, so a tap anywhere in
                // parent goes through IconInteractionListener.
                clickViewList.add(parent)
                //触发创意广告的view（点击下载或拨打电话）
                val creativeViewList: MutableList<View?> = ArrayList<View?>()
                creativeViewList.add(parent)
                if (nativeAd.getInteractionType() == 4) {
                    nativeAd.setActivityForDownloadApp(context as Activity)
                    nativeAd.setDownloadListener(downloadListener) // 注册下载监听器
                }
                nativeAd.registerViewForInteraction(
                    parent,
                    clickViewList,
                    creativeViewList,
                    IconInteractionListener(listener)
                )
            }
        }
    }

    /** 下载监听器  */
    private val downloadListener: TTAppDownloadListener = object : TTAppDownloadListener {
        // One instance is shared by showLargePicAd, showBannerAd and bindIconAd for every ad of
        // interaction type 4.
        override fun onIdle() {
        }

        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
        }

        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
        }

        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
        }

        override fun onInstalled(fileName: String?, appName: String?) {
        }

        override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
        }
    }

    private fun showGdtNativeAd(gdtAd: NativeUnifiedADData, nativeFrameLayout: FrameLayout, context: Context) {
        // Fills item_gdt_native_layout from a GDT unified ad according to its pattern type. It
        // binds the download button as a clickable view, adds video playback for type 2, and
        // finishes by setting the download button's label.
        val adView = LayoutInflater.from(context).inflate(R.layout.item_gdt_native_layout, nativeFrameLayout, false)
        val aQuery = AQuery(adView.findViewById<View>(R.id.gdt_layout_root))
        val container = adView.findViewById<NativeAdContainer>(R.id.native_ad_container)
        val poster = adView.findViewById<ImageView>(R.id.img_poster)
        val gdtMediaView = adView.findViewById<MediaView>(R.id.gdt_media_view)
        val btnDownload = adView.findViewById<Button>(R.id.btn_download)
        val btnPauseResume = adView.findViewById<Button>(R.id.btn_pauseResume)
        // Types 1 and 2 fill the poster and text through AQuery with ImageLoadCallback. Type 3
        // fills three images, so getImgList must hold at least three. Type 4 clears the poster.
        // Any other type sets no content.
        when (gdtAd.getAdPatternType()) {
            1, 2 -> {
                aQuery.id(R.id.img_poster).image(gdtAd.getImgUrl(), false, true, 0, 0, ImageLoadCallback())
                aQuery.id(R.id.text_title).text(gdtAd.getTitle())
                aQuery.id(R.id.text_desc).text(gdtAd.getDesc())
            }
            3 -> {
                aQuery.id(R.id.img_1).image(gdtAd.getImgList()!![0], false, true)
                aQuery.id(R.id.img_2).image(gdtAd.getImgList()!![1], false, true)
                aQuery.id(R.id.img_3).image(gdtAd.getImgList()!![2], false, true)
                aQuery.id(R.id.native_3img_title).text(gdtAd.getTitle())
                aQuery.id(R.id.native_3img_desc).text(gdtAd.getDesc())
            }
            4 -> {
                aQuery.id(R.id.img_poster).clear()
                aQuery.id(R.id.text_title).text(gdtAd.getTitle())
                aQuery.id(R.id.text_desc).text(gdtAd.getDesc())
            }
        }
        val clickableViews = ArrayList<View>()
        clickableViews.add(btnDownload)
        // btnDownload is the only view in the clickable list handed to bindAdToView with
        // container.
        gdtAd.bindAdToView(context, container, null, clickableViews)
        // 设置广告事件监听
        gdtAd.setNativeAdEventListener(GdtNativeAdEventListener(btnDownload,gdtAd))
        // Type 2 swaps the poster for the MediaView, using buildVideoOption(false, 0, 0): autoplay
        // policy 0 and muted. It also shows a pause/resume button handled by PauseClickListener.
        if (gdtAd.getAdPatternType() == 2) {
            // 视频广告时隐藏图片区域
            poster.visibility = View.GONE
            // 显示视频区域
            gdtMediaView.visibility = View.VISIBLE
            // 绑定MediaView，并设置MediaView回调
            gdtAd.bindMediaView(gdtMediaView, buildVideoOption(false, 0, 0), MediaViewListener(btnPauseResume, context))
            btnPauseResume.visibility = View.VISIBLE
            btnPauseResume.setOnClickListener(PauseClickListener(btnPauseResume, context, gdtAd))
        }
        // The label is set last, from the ad's current app status.
        updateDownloadButton(btnDownload, gdtAd)
    }

    private fun buildVideoOption(noneOption: Boolean, playNetWork: Int, playMute: Int): VideoOption? {
        // Returns null when noneOption is true. playNetWork 0 or 1 is passed straight to
        // setAutoPlayPolicy; playMute 0 mutes and 1 unmutes. Any other value leaves that builder
        // setting unchanged, so (false, 2, 1) only sets muted to false.
        var videoOption: VideoOption? = null
        if (!noneOption) {
            val builder = VideoOption.Builder()
            if (playNetWork == 0) {
                builder.setAutoPlayPolicy(0)
            } else if (playNetWork == 1) {
                builder.setAutoPlayPolicy(1)
            }
            if (playMute == 0) { // 静音
                builder.setAutoPlayMuted(true)
            } else if (playMute == 1) { // 非静音
                builder.setAutoPlayMuted(false)
            }
            videoOption = builder.build()
        }
        return videoOption
    }
    /**
     * 根据广告状态更新下载按钮
     */
    private fun updateDownloadButton(btnDownload: Button, ad: NativeUnifiedADData) {
        // An ad that is not an app ad always reads 浏览, whatever its status.
        if (!ad.isAppAd()) {
            btnDownload.setText("浏览")
            return
        }
        val appStatus = ad.getAppStatus()
        // Each known status picks a fixed label. Status 4 shows the progress, so 37 becomes "37%".
        // Any unknown status falls back to 浏览.
        when (appStatus) {
            0 -> {
                btnDownload.setText("下载")
            }
            1 -> {
                btnDownload.setText("启动")
            }
            2 -> {
                btnDownload.setText("更新")
            }
            4 -> {
                btnDownload.setText(ad.getProgress().toString() + "%")
            }
            8 -> {
                btnDownload.setText("安装")
            }
            16 -> {
                btnDownload.setText("下载失败，重新下载")
            }
            else -> {
                btnDownload.setText("浏览")
            }
        }
    }
}
