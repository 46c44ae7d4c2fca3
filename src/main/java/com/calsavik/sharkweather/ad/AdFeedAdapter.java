/*
 * Shows a list of feed ads as list rows, choosing one of six row layouts from each ad's image
 * mode. getView asks getItemViewType for the layout, and the matching create method reuses or
 * inflates the row and its holder. bindAdView then registers the row for clicks and fills the
 * shared text, icon and buttons. The create method finishes by loading images with Glide or
 * attaching the ad's video view. Download ads get a listener per holder, kept in a weak map, and
 * only the listener last stored for a holder may change that holder's buttons.
 */
package com.calsavik.sharkweather.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.DownloadStatusController;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calsavik.sharkweather.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.annotations.NonNull;

public class AdFeedAdapter extends BaseAdapter {

    /**
     * getItemViewType returns these values and getView dispatches on them, so they must stay in
     * the range 0 to getViewTypeCount() - 1 for the list to recycle rows by type.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_GROUP_PIC = 1;// 组图
    private static final int VIEW_TYPE_SMALL_PIC = 2;// 小图
    private static final int VIEW_TYPE_LARGE_PIC = 3;// 大图
    private static final int VIEW_TYPE_LARGE_VIDEO = 4;// 大视频
    private static final int VIEW_TYPE_VERTICAL_PIC = 5;// 竖版图片

    private Context context;
    private List<TTFeedAd> ads;
    private int index = 0;
    /**
     * Maps each row holder to the download listener most recently bound to it; each listener's
     * isCurrent check compares itself against this entry. Keys are held weakly, so a holder whose
     * row is dropped does not stay in the map.
     */
    private Map<BaseHolder, TTAppDownloadListener> downloadListeners = new WeakHashMap<>();

    public AdFeedAdapter(Context context, List<TTFeedAd> ads) {
        this.context = context;

        this.ads = ads;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of VIEW_TYPE constants (0 to 5); a type returned outside that range
        // would break row recycling.
        return 6;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public TTFeedAd getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item, or any image mode other than 2, 3, 4, 5 or 16, falls back to the normal
        // placeholder row. For example, an ad with image mode 5 gets VIEW_TYPE_LARGE_VIDEO and is
        // built by createLargeVideoView.
        TTNativeAd ad = getItem(position);
        if (ad == null) {
            return VIEW_TYPE_NORMAL;
        } else {
            // 自渲染布局，直接根据广告的图片模式选择视图类型
            if (ad.getImageMode() == 2) {
                return VIEW_TYPE_SMALL_PIC;
            } else if (ad.getImageMode() == 3) {
                return VIEW_TYPE_LARGE_PIC;
            } else if (ad.getImageMode() == 4) {
                return VIEW_TYPE_GROUP_PIC;
            } else if (ad.getImageMode() == 5) {
                return VIEW_TYPE_LARGE_VIDEO;
            } else if (ad.getImageMode() == 16){
                return VIEW_TYPE_VERTICAL_PIC;
            } else {
                return VIEW_TYPE_NORMAL;
            }
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // The list hands back a convertView only from a row of the same view type, which is why
        // each create method can cast the view's tag to its own holder class.
        TTFeedAd ad = getItem(pos);
        int type = getItemViewType(pos);
        View view;
        switch (type) {
            case VIEW_TYPE_LARGE_PIC:
                view = createLargePicView(convertView, parent, ad);
                break;
            case VIEW_TYPE_GROUP_PIC:
                view = createGroupPicView(convertView, parent, ad);
                break;
            case VIEW_TYPE_SMALL_PIC:
                view = createSmallPicView(convertView, parent, ad);
                break;
            case VIEW_TYPE_VERTICAL_PIC:
                view = createVerticalPicView(convertView, parent, ad);
                break;
            case VIEW_TYPE_LARGE_VIDEO:
                view = createLargeVideoView(convertView, parent, ad);
                break;
            default:
                // Normal rows get the position instead of the ad, because no ad content is bound
                // to them.
                view = createNormalView(convertView, parent, pos);
        }
        return view;
    }

    @SuppressLint("SetTextI18n")
    private View createNormalView(View convertView, ViewGroup parent, int pos) {
        View view;
        NormalHolder holder;
        // A recycled row already carries its holder in its tag, set when the row was first
        // inflated in the branch below.
        if (convertView != null) {
            view = convertView;
            holder = (NormalHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.tt_normal, parent, false);
            holder = new NormalHolder();
            holder.text = view.findViewById(R.id.text_idle);
            view.setTag(holder);
        }
        holder.text.setText("ListView item " + pos);
        return view;
    }

    /**
     * Builds a large-picture row: binds the shared ad fields, then loads the first image of the
     * ad's image list.
     */
    private View createLargePicView(View convertView, ViewGroup parent, @NonNull TTFeedAd ad) {
        View view;
        LargePicHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (LargePicHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.tt_ad_large_pic, parent, false);
            holder = new LargePicHolder();
            holder.titleView = view.findViewById(R.id.txv_listitem_ad_title);
            holder.descView = view.findViewById(R.id.tv_listitem_ad_desc);
            holder.sourceView = view.findViewById(R.id.txv_listitem_ad_source);
            holder.image = view.findViewById(R.id.iv_listitem_image);
            holder.icon = view.findViewById(R.id.iv_listitem_icon);
            holder.actionButton = view.findViewById(R.id.btn_list_item_action);
            holder.detailButton = view.findViewById(R.id.btn_listitem_detail);
            holder.cancelButton = view.findViewById(R.id.btn_listitem_cancel);
            view.setTag(holder);
        }
        // Binding comes before the image load, so the text, icon, click areas and buttons are set
        // even when the ad has no usable image.
        bindAdView(view, holder, ad);
        // When the list is null or empty, or the first image is null or invalid, nothing is loaded
        // into the image view. A recycled row then keeps the picture it showed before.
        if (ad.getImageList()!=null&&!ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image!=null&&image.isValid()) {
                Glide.with(context).load(image.getImageUrl()).into(holder.image);
            }
        }
        return view;
    }

    /**
     * Builds a small-picture row with the same steps as the large-picture row, using the
     * small-picture layout.
     */
    private View createSmallPicView(View convertView, ViewGroup parent, @NonNull TTFeedAd ad) {
        View view;
        SmallPicHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (SmallPicHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.tt_ad_small_pic, parent, false);
            holder = new SmallPicHolder();
            holder.titleView = view.findViewById(R.id.txv_listitem_ad_title);
            holder.sourceView = view.findViewById(R.id.txv_listitem_ad_source);
            holder.descView = view.findViewById(R.id.tv_listitem_ad_desc);
            holder.image = view.findViewById(R.id.iv_listitem_image);
            holder.icon = view.findViewById(R.id.iv_listitem_icon);
            holder.actionButton = view.findViewById(R.id.btn_list_item_action);
            holder.detailButton = view.findViewById(R.id.btn_listitem_detail);
            holder.cancelButton = view.findViewById(R.id.btn_listitem_cancel);
            view.setTag(holder);
        }
        bindAdView(view, holder, ad);
        if (ad.getImageList()!=null&&!ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image!=null&&image.isValid()) {
                Glide.with(context).load(image.getImageUrl()).into(holder.image);
            }
        }
        return view;
    }

    /**
     * Builds a vertical-picture row with the same steps as the large-picture row, using the
     * vertical-picture layout.
     */
    private View createVerticalPicView(View convertView, ViewGroup parent, @NonNull TTFeedAd ad) {
        View view;
        VerticalPicHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (VerticalPicHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.tt_ad_vertical_pic, parent, false);
            holder = new VerticalPicHolder();
            holder.titleView = view.findViewById(R.id.txv_listitem_ad_title);
            holder.sourceView = view.findViewById(R.id.txv_listitem_ad_source);
            holder.descView = view.findViewById(R.id.tv_listitem_ad_desc);
            holder.image = view.findViewById(R.id.iv_listitem_image);
            holder.icon = view.findViewById(R.id.iv_listitem_icon);
            holder.actionButton = view.findViewById(R.id.btn_list_item_action);
            holder.detailButton = view.findViewById(R.id.btn_listitem_detail);
            holder.cancelButton = view.findViewById(R.id.btn_listitem_cancel);
            view.setTag(holder);
        }
        bindAdView(view, holder, ad);
        if (ad.getImageList()!=null&&!ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image!=null&&image.isValid()) {
                Glide.with(context).load(image.getImageUrl()).into(holder.image);
            }
        }
        return view;
    }

    /**
     * Builds a group-picture row that shows up to three images, each in its own image view.
     */
    private View createGroupPicView(View convertView, ViewGroup parent, @NonNull TTFeedAd ad) {
        View view;
        GroupPicHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (GroupPicHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.tt_ad_group_pic, parent, false);
            holder = new GroupPicHolder();
            holder.titleView = view.findViewById(R.id.txv_listitem_ad_title);
            holder.sourceView = view.findViewById(R.id.txv_listitem_ad_source);
            holder.descView = view.findViewById(R.id.tv_listitem_ad_desc);
            holder.image1 = view.findViewById(R.id.iv_listitem_image1);
            holder.image2 = view.findViewById(R.id.iv_listitem_image2);
            holder.image3 = view.findViewById(R.id.iv_listitem_image3);
            holder.icon = view.findViewById(R.id.iv_listitem_icon);
            holder.actionButton = view.findViewById(R.id.btn_list_item_action);
            holder.detailButton = view.findViewById(R.id.btn_listitem_detail);
            holder.cancelButton = view.findViewById(R.id.btn_listitem_cancel);
            view.setTag(holder);
        }
        bindAdView(view, holder, ad);
        // The three image views are filled only when the list holds at least three images. With
        // two images none is loaded, and with five images only the first three are used.
        if (ad.getImageList() == null || ad.getImageList().size() < 3) {
            return view;
        }
        TTImage image1 = ad.getImageList().get(0);
        TTImage image2 = ad.getImageList().get(1);
        TTImage image3 = ad.getImageList().get(2);
        // Each of the three images is checked on its own, so an invalid second image still lets
        // the first and third load.
        if (image1!=null&&image1.isValid()) {
            Glide.with(context).load(image1.getImageUrl()).into(holder.image1);
        }
        if (image2!=null&&image2.isValid()) {
            Glide.with(context).load(image2.getImageUrl()).into(holder.image2);
        }
        if (image3!=null&&image3.isValid()) {
            Glide.with(context).load(image3.getImageUrl()).into(holder.image3);
        }
        return view;
    }

    private View createLargeVideoView(View convertView, ViewGroup parent, @NonNull TTFeedAd ad) {
        // The view starts as convertView, so if inflating a new row throws, the catch below
        // returns null. If an exception happens after the row is set up, the partly bound row is
        // returned.
        View view = convertView;
        try {
            LargeVideoHolder holder;
            if (convertView != null) {
                holder = (LargeVideoHolder) view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.tt_ad_large_video, parent, false);
                holder = new LargeVideoHolder();
                holder.titleView = view.findViewById(R.id.txv_listitem_ad_title);
                holder.descView = view.findViewById(R.id.tv_listitem_ad_desc);
                holder.sourceView = view.findViewById(R.id.txv_listitem_ad_source);
                holder.videoContainer = view.findViewById(R.id.iv_listitem_video);
                holder.icon = view.findViewById(R.id.iv_listitem_icon);
                holder.actionButton = view.findViewById(R.id.btn_list_item_action);
                holder.detailButton = view.findViewById(R.id.btn_listitem_detail);
                holder.cancelButton = view.findViewById(R.id.btn_listitem_cancel);
                view.setTag(holder);
            }
            // The video listener is set again on every bind. All of its callbacks are empty.
            ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ad) {

                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {

                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {

                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) {

                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {

                }

                @Override
                public void onProgressUpdate(long current, long duration) {

                }

                @Override
                public void onVideoAdComplete(TTFeedAd ad) {

                }
            });
            bindAdView(view, holder, ad);
            // Without a video container in the layout, the row still gets its text and buttons but
            // shows no video.
            if (holder.videoContainer == null) {
                return view;
            }
            View videoView = ad.getAdView();
            // The ad's video view is attached only when it has no parent. If it still sits in
            // another container, it is left there and this container keeps its current children.
            // Otherwise removeAllViews clears any previous ad's video from a recycled row before
            // the new one is added.
            if (videoView != null && videoView.getParent() == null) {
                holder.videoContainer.removeAllViews();
                holder.videoContainer.addView(videoView);
            }
            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 绑定广告视图
     *
     * @param rootView   根View
     * @param holder     提升列表滚动效率的holder
     * @param ad         信息流广告数据类
     */
    private void bindAdView(View rootView, BaseHolder holder, TTFeedAd ad) {
        // The whole row is registered as the click area and the action button as the creative
        // view. Registration with the ad SDK happens on every bind, including rebinding a recycled
        // row to a different ad.
        List<View> clickView = new ArrayList<>();
        clickView.add(rootView);

        // The action button and cancel button are used without null checks, so every ad layout
        // must contain them. The detail button is optional and is checked before each use.
        Button button = holder.actionButton;

        List<View> creativeView = new ArrayList<>();
        creativeView.add(button);

        //可以被点击的view
        ad.registerViewForInteraction((ViewGroup) rootView, clickView, creativeView, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }
        });
        holder.titleView.setText(ad.getTitle());
        holder.descView.setText(ad.getDescription());
        // A null source falls back to a fixed label; an empty string is shown as it is.
        holder.sourceView.setText(ad.getSource() == null ? "广告来源" : ad.getSource());
        TTImage icon = ad.getIcon();
        // A missing or invalid icon loads nothing, so a recycled row keeps its previous icon.
        if (icon!=null&&icon.isValid()) {
            Glide.with(context).load(icon.getImageUrl()).into(holder.icon);
        }
        // The interaction type selects the buttons: 4 download with progress, 5 call, 2 and 3
        // details, anything else hides all three. Every branch sets each button's visibility, and
        // the holder's old download listener is dropped, so a recycled row never keeps the
        // previous ad's state.
        downloadListeners.remove(holder);
        switch (ad.getInteractionType()) {
            case 4:
                // 下载类广告
                if (context instanceof Activity) {
                    // The download target Activity is set only when the adapter was created with
                    // an Activity context.
                    ad.setActivityForDownloadApp((Activity) context);
                }
                button.setVisibility(View.VISIBLE);
                if (holder.detailButton != null) {
                    holder.detailButton.setVisibility(View.VISIBLE);
                }
                holder.cancelButton.setVisibility(View.VISIBLE);
                // For download ads the action button's text is not set here. It comes from the
                // download listener callbacks, for example "0%" or a percentage while downloading.
                bindDownloadListener(button, holder, ad);
                bindDownloadButtons(holder, ad);
                break;
            case 5:
                button.setVisibility(View.VISIBLE);
                button.setText("立即拨打");
                if (holder.detailButton != null) {
                    holder.detailButton.setVisibility(View.GONE);
                }
                holder.cancelButton.setVisibility(View.GONE);
                break;
            case 3:
            case 2:
                button.setVisibility(View.VISIBLE);
                button.setText("查看详情");
                if (holder.detailButton != null) {
                    holder.detailButton.setVisibility(View.GONE);
                }
                holder.cancelButton.setVisibility(View.GONE);
                break;
            default:
                button.setVisibility(View.GONE);
                if (holder.detailButton != null) {
                    holder.detailButton.setVisibility(View.GONE);
                }
                holder.cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定下载/取消下载
     */
    private void bindDownloadButtons(BaseHolder holder, TTFeedAd ad) {
        // The controller is read once per bind and captured by both click handlers. If it is null,
        // both buttons do nothing when clicked. The detail button toggles the download state and
        // the cancel button cancels the download.
        final DownloadStatusController controller = ad.getDownloadStatusController();
        if (holder.detailButton != null) {
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controller != null) {
                        controller.changeDownloadStatus();
                    }
                }
            });
        }
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.cancelDownload();
                }
            }
        });
    }

    /**
     * 绑定下载状态监听器
     */
    private void bindDownloadListener(Button button, BaseHolder holder, TTFeedAd ad) {
        // A new listener is created on every bind of a download ad. The callbacks write into the
        // holder's buttons, which belong to whatever ad the row currently shows, so each callback
        // first checks isCurrent.
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                // A total of zero or less shows "0%" instead of dividing by zero.
                if (totalBytes <= 0L) {
                    button.setText("0%");
                } else {
                    // Uses long integer division, so the percentage rounds down. For example,
                    // 3,500,000 of 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35, shown as
                    // "35%".
                    button.setText((currBytes * 100 / totalBytes) + "%");
                }
                if (holder.detailButton != null) {
                    holder.detailButton.setText("下载中");
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                // Paused shows the same percentage as active, with its own status label on the
                // detail button.
                if (totalBytes <= 0L) {
                    button.setText("0%");
                } else {
                    button.setText((currBytes * 100 / totalBytes) + "%");
                }
                if (holder.detailButton != null) {
                    holder.detailButton.setText("下载暂停");
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                button.setText("重新下载");
                if (holder.detailButton != null) {
                    holder.detailButton.setText("重新下载");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                button.setText("点击安装");
                if (holder.detailButton != null) {
                    holder.detailButton.setText("点击安装");
                }
            }

            @Override
            public void onIdle() {
                if (!isCurrent()) {
                    return;
                }
                button.setText("开始下载");
                if (holder.detailButton != null) {
                    holder.detailButton.setText("开始下载");
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                button.setText("点击打开");
                if (holder.detailButton != null) {
                    holder.detailButton.setText("点击打开");
                }
            }

            // True only while this listener is still the one stored for the holder. bindAdView
            // removes the entry on every bind and only a download ad adds a new one, so once the
            // row shows another ad, callbacks from this listener change nothing.
            private boolean isCurrent() {
                TTAppDownloadListener downloadListener = downloadListeners.get(holder);
                return downloadListener == this;
            }
        };
        // The map entry is what isCurrent checks, so it must point at this listener for its
        // callbacks to take effect.
        ad.setDownloadListener(downloadListener);
        downloadListeners.put(holder, downloadListener);
    }

    /**
     * Holds the views that bindAdView and the download code use for every ad layout; the
     * subclasses add each layout's image or video views.
     */
    private static class BaseHolder {
        Button actionButton;
        TextView titleView;
        TextView descView;
        TextView sourceView;
        ImageView icon;
        Button detailButton;
        Button cancelButton;
    }

    private static class SmallPicHolder extends BaseHolder {
        ImageView image;
    }

    private static class LargePicHolder extends BaseHolder {
        ImageView image;
    }

    private static class VerticalPicHolder extends BaseHolder {
        ImageView image;
    }

    private static class GroupPicHolder extends BaseHolder {
        ImageView image1;
        ImageView image2;
        ImageView image3;
    }

    private static class LargeVideoHolder extends BaseHolder {
        FrameLayout videoContainer;
    }

    /**
     * Stands apart from BaseHolder because placeholder rows hold only a text view and are never
     * passed to bindAdView.
     */
    private static class NormalHolder {
        TextView text;
    }
}
