/*
 * Builds a flat copy of one NewsRetBean.NewsListBean entry and adds a page number to it. Both
 * constructors go through setNewsListData, which reads every field of the source entry through its
 * getters; the one-argument constructor passes page 0. Ints and strings end up as independent
 * values. The image lists, the comment list and the video object are the same references the
 * source holds. After construction, each field has its own unchecked getter and setter, and none
 * of them touches the source entry again.
 */
package com.calsavik.sharkweather.db.bean;

import java.util.List;

public class NewsAdListBean {

    /**
     * page is the only field not taken from the source entry. It is set from the constructor
     * argument, or 0 for the one-argument form, and setPage can change it later.
     */
    private int page;
    private int IsAD;
    private int Id;
    private int CommentCount;
    private String CategoryName;
    private String OriginalUrl;
    private String SourceUrl;
    private String Source;
    private String PublishTime;
    private int PageView;
    private String Title;
    private String Description;
    private int PositionType;
    private String RecommondNews;
    private String HotNews;
    /**
     * The default of 1 never survives construction, because setNewsListData always overwrites
     * TitleColor with the source's value. That value is itself 1 only if the source never had
     * setTitleColor called.
     */
    private int TitleColor = 1;
    private String VideoNews;
    private String ShareUrl;
    private String RowKey;
    private int Sequence;
    private NewsRetBean.NewsListBean.NewsVideo video;
    private List<?> CommentList;
    private List<NewsRetBean.NewsListBean.ImagesListBean> ImagesList;
    private List<NewsRetBean.NewsListBean.LargeImagesListBean> LargeImagesList;
    private int isTop;

    /**
     * A null bean fails with a NullPointerException at the first getter call inside
     * setNewsListData, before any field is assigned.
     */
    public NewsAdListBean(NewsRetBean.NewsListBean bean,int page){
        setNewsListData(bean,page);
    }

    /**
     * Equivalent to passing page 0, so new NewsAdListBean(entry).getPage() returns 0.
     */
    public NewsAdListBean(NewsRetBean.NewsListBean bean){
        setNewsListData(bean,0);
    }

    /**
     * Each line reads one getter and writes one field, and no field depends on another, so the
     * order of the assignments has no effect on the result.
     */
    private void setNewsListData(NewsRetBean.NewsListBean bean,int page){
        this.Id = bean.getId();
        this.HotNews = bean.getHotNews();
        this.RecommondNews = bean.getRecommondNews();
        this.VideoNews = bean.getVideoNews();
        this.Title = bean.getTitle();
        this.TitleColor = bean.getTitleColor();
        this.Description = bean.getDescription();
        this.CommentCount = bean.getCommentCount();
        this.SourceUrl = bean.getSourceUrl();
        this.OriginalUrl = bean.getOriginalUrl();
        this.CategoryName = bean.getCategoryName();
        this.Source = bean.getSource();
        this.PublishTime = bean.getPublishTime();
        this.PageView = bean.getPageView();
        this.ShareUrl = bean.getShareUrl();
        this.RowKey = bean.getRowKey();
        this.IsAD = bean.getIsAD();
        // These three assignments share the source's list objects rather than copying them. Adding
        // an image through this bean's getImagesList() also adds it to the source entry's list. A
        // null list on the source stays null here.
        this.ImagesList = bean.getImagesList();
        this.LargeImagesList = bean.getLargeImagesList();
        this.CommentList = bean.getCommentList();
        // The video object is shared in the same way, so setting its Duration through either bean
        // changes what both return.
        this.video = bean.getVideo();
        this.PositionType = bean.getPositionType();
        this.Sequence = bean.getSequence();
        this.isTop = bean.getIsTop();
        this.page = page;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    /**
     * With the unbounded wildcard type, callers can read elements only as Object and can add
     * nothing but null.
     */
    public List<?> getCommentList() {
        return CommentList;
    }

    public String getDescription() {
        return Description;
    }

    public String getHotNews() {
        return HotNews;
    }

    public int getId() {
        return Id;
    }

    public List<NewsRetBean.NewsListBean.ImagesListBean> getImagesList() {
        return ImagesList;
    }

    public int getIsAD() {
        return IsAD;
    }

    public int getIsTop() {
        return isTop;
    }

    public List<NewsRetBean.NewsListBean.LargeImagesListBean> getLargeImagesList() {
        return LargeImagesList;
    }

    public String getOriginalUrl() {
        return OriginalUrl;
    }

    public int getPage() {
        return page;
    }

    public int getPageView() {
        return PageView;
    }

    public int getPositionType() {
        return PositionType;
    }

    public String getPublishTime() {
        return PublishTime;
    }

    public String getRecommondNews() {
        return RecommondNews;
    }

    public String getRowKey() {
        return RowKey;
    }

    public int getSequence() {
        return Sequence;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public String getSource() {
        return Source;
    }

    public String getSourceUrl() {
        return SourceUrl;
    }

    public String getTitle() {
        return Title;
    }

    public int getTitleColor() {
        return TitleColor;
    }

    public NewsRetBean.NewsListBean.NewsVideo getVideo() {
        return video;
    }

    public String getVideoNews() {
        return VideoNews;
    }

    public void setCategoryName(String CategoryName) {
        this.CategoryName = CategoryName;
    }

    public void setCommentCount(int CommentCount) {
        this.CommentCount = CommentCount;
    }

    public void setCommentList(List<?> CommentList) {
        this.CommentList = CommentList;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setHotNews(String HotNews) {
        this.HotNews = HotNews;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    /**
     * Replaces only this bean's reference; the source entry keeps its old list.
     */
    public void setImagesList(List<NewsRetBean.NewsListBean.ImagesListBean> ImagesList) {
        this.ImagesList = ImagesList;
    }

    public void setIsAD(int IsAD) {
        this.IsAD = IsAD;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setLargeImagesList(List<NewsRetBean.NewsListBean.LargeImagesListBean> LargeImagesList) {
        this.LargeImagesList = LargeImagesList;
    }

    public void setOriginalUrl(String OriginalUrl) {
        this.OriginalUrl = OriginalUrl;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageView(int PageView) {
        this.PageView = PageView;
    }

    public void setPositionType(int PositionType) {
        this.PositionType = PositionType;
    }

    public void setPublishTime(String PublishTime) {
        this.PublishTime = PublishTime;
    }

    public void setRecommondNews(String RecommondNews) {
        this.RecommondNews = RecommondNews;
    }

    public void setRowKey(String RowKey) {
        this.RowKey = RowKey;
    }

    public void setSequence(int Sequence) {
        this.Sequence = Sequence;
    }

    public void setShareUrl(String ShareUrl) {
        this.ShareUrl = ShareUrl;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public void setSourceUrl(String SourceUrl) {
        this.SourceUrl = SourceUrl;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setTitleColor(int TitleColor) {
        this.TitleColor = TitleColor;
    }

    /**
     * Rebinds only this bean's video field. A NewsVideo obtained earlier from getVideo is still
     * the source's object, and editing it still shows in the source entry.
     */
    public void setVideo(NewsRetBean.NewsListBean.NewsVideo video) {
        this.video = video;
    }

    public void setVideoNews(String VideoNews) {
        this.VideoNews = VideoNews;
    }


}
