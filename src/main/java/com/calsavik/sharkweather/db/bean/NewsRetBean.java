/*
 * Holds a batch of news entries together with key, count, interval, URL, return code and message
 * values. Each entry is a NewsListBean, which carries text fields, counters, two image lists of
 * their own nested types and an optional NewsVideo. Every member is a plain getter or setter with
 * no checks and no copying, so a list passed to a setter is stored by reference and the getter
 * returns that same list. NewsAdListBean reads each NewsListBean field through these getters when
 * it builds its own copy of an entry.
 */
package com.calsavik.sharkweather.db.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Fields that are never set keep Java defaults: 0 for ints and null for strings and lists. A
 * caller therefore can't tell a stored 0 from a value that was never set.
 */
public class NewsRetBean {

    private String EndKey;
    private int TotalCount;
    private int RealCount;
    private int ReturnCode;
    private String Msg;
    private String Passback;
    private int Interval;
    private int FullInterval;
    private String Newkey;
    private String MoreUrl;
    /**
     * NewsList stays null until setNewsList is called, so iterating getNewsList() needs a null
     * check first. Edits made through the returned list change what this bean holds.
     */
    private List<NewsListBean> NewsList;

    public String getEndKey() {
        return EndKey;
    }

    public int getFullInterval() {
        return FullInterval;
    }

    public int getInterval() {
        return Interval;
    }

    public String getMoreUrl() {
        return MoreUrl;
    }

    public String getMsg() {
        return Msg;
    }

    public String getNewkey() {
        return Newkey;
    }

    public List<NewsListBean> getNewsList() {
        return NewsList;
    }

    public String getPassback() {
        return Passback;
    }

    public int getRealCount() {
        return RealCount;
    }

    public int getReturnCode() {
        return ReturnCode;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setEndKey(String EndKey) {
        this.EndKey = EndKey;
    }

    public void setFullInterval(int FullInterval) {
        this.FullInterval = FullInterval;
    }

    public void setInterval(int Interval) {
        this.Interval = Interval;
    }

    public void setMoreUrl(String MoreUrl) {
        this.MoreUrl = MoreUrl;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setNewkey(String Newkey) {
        this.Newkey = Newkey;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * are visible here too.
     */
    public void setNewsList(List<NewsListBean> NewsList) {
        this.NewsList = NewsList;
    }

    public void setPassback(String Passback) {
        this.Passback = Passback;
    }

    public void setRealCount(int RealCount) {
        this.RealCount = RealCount;
    }

    public void setReturnCode(int ReturnCode) {
        this.ReturnCode = ReturnCode;
    }

    public void setTotalCount(int TotalCount) {
        this.TotalCount = TotalCount;
    }

    /**
     * One element of NewsList. Its fields match NewsAdListBean's one for one, except that
     * NewsAdListBean adds page. NewsAdListBean copies each field through the getters below, so a
     * field added here is not carried over unless setNewsListData copies it as well.
     */
    public static class NewsListBean {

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
         * TitleColor starts at 1 rather than 0, so an entry whose setter is never called reports
         * 1. Every other int field in this class starts at 0.
         */
        private int TitleColor = 1;
        private String VideoNews;
        private String ShareUrl;
        private String RowKey;
        private int Sequence;
        private NewsVideo video;
        /**
         * The unbounded wildcard means callers can read elements only as Object and can add
         * nothing but null.
         */
        private List<?> CommentList;
        private List<ImagesListBean> ImagesList;
        private List<LargeImagesListBean> LargeImagesList;
        /**
         * isTop is spelled in lower case, unlike the other fields, but its accessors still follow
         * the same getIsTop and setIsTop pattern.
         */
        private int isTop;

        public String getCategoryName() {
            return CategoryName;
        }

        public int getCommentCount() {
            return CommentCount;
        }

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

        /**
         * Returns the stored list itself. A NewsAdListBean built from this entry keeps the same
         * list, so both beans see the same elements.
         */
        public List<ImagesListBean> getImagesList() {
            return ImagesList;
        }

        public int getIsAD() {
            return IsAD;
        }

        public int getIsTop() {
            return isTop;
        }

        public List<LargeImagesListBean> getLargeImagesList() {
            return LargeImagesList;
        }

        public String getOriginalUrl() {
            return OriginalUrl;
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

        public NewsVideo getVideo() {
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

        public void setImagesList(List<ImagesListBean> ImagesList) {
            this.ImagesList = ImagesList;
        }

        public void setIsAD(int IsAD) {
            this.IsAD = IsAD;
        }

        public void setIsTop(int isTop) {
            this.isTop = isTop;
        }

        public void setLargeImagesList(List<LargeImagesListBean> LargeImagesList) {
            this.LargeImagesList = LargeImagesList;
        }

        public void setOriginalUrl(String OriginalUrl) {
            this.OriginalUrl = OriginalUrl;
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

        /**
         * Accepts any int with no range check, replacing the starting value of 1.
         */
        public void setTitleColor(int TitleColor) {
            this.TitleColor = TitleColor;
        }

        /**
         * The video field stays null unless this setter is called. NewsAdListBean copies the same
         * reference, including a null.
         */
        public void setVideo(NewsVideo video) {
            this.video = video;
        }

        public void setVideoNews(String VideoNews) {
            this.VideoNews = VideoNews;
        }

        /**
         * Height and Width are held as strings and ImgSort as an int, and nothing here parses or
         * checks them. The class implements Serializable and has only String and int fields, so
         * Java serialization can write its instances directly. NewsListBean and NewsRetBean do not
         * implement Serializable.
         */
        public static class ImagesListBean implements Serializable{

            private String Height;
            private String ImgPath;
            private int ImgSort;
            private String Width;

            public String getHeight() {
                return Height;
            }

            public String getImgPath() {
                return ImgPath;
            }

            public int getImgSort() {
                return ImgSort;
            }

            public String getWidth() {
                return Width;
            }

            public void setHeight(String Height) {
                this.Height = Height;
            }

            public void setImgPath(String ImgPath) {
                this.ImgPath = ImgPath;
            }

            public void setImgSort(int ImgSort) {
                this.ImgSort = ImgSort;
            }

            public void setWidth(String Width) {
                this.Width = Width;
            }
        }

        /**
         * Has the same fields as ImagesListBean but is a separate type, so a list of one type
         * can't be assigned where a list of the other is expected.
         */
        public static class LargeImagesListBean implements Serializable{

            private String Height;
            private String ImgPath;
            private int ImgSort;
            private String Width;

            public String getHeight() {
                return Height;
            }

            public String getImgPath() {
                return ImgPath;
            }

            public int getImgSort() {
                return ImgSort;
            }

            public String getWidth() {
                return Width;
            }

            public void setHeight(String Height) {
                this.Height = Height;
            }

            public void setImgPath(String ImgPath) {
                this.ImgPath = ImgPath;
            }

            public void setImgSort(int ImgSort) {
                this.ImgSort = ImgSort;
            }

            public void setWidth(String Width) {
                this.Width = Width;
            }
        }

        /**
         * Implements Serializable with only String fields, all of which start null.
         */
        public static class NewsVideo implements Serializable{

            /**
             * Duration is stored as a String, so any numeric use requires the caller to parse it
             * and deal with a null or malformed value.
             */
            private String Duration;
            private String PresentationType;
            private String ThumbUrl;

            public String getDuration() {
                return Duration;
            }

            public String getPresentationType() {
                return PresentationType;
            }

            public String getThumbUrl() {
                return ThumbUrl;
            }

            public void setDuration(String Duration) {
                this.Duration = Duration;
            }

            public void setPresentationType(String PresentationType) {
                this.PresentationType = PresentationType;
            }

            public void setThumbUrl(String ThumbUrl) {
                this.ThumbUrl = ThumbUrl;
            }
        }
    }
}
