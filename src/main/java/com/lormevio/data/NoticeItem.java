/*
 * One row of the article list: PolicyNewsActivity shows subtitle and date as given, opens url on
 * tap, and loads thumbnailUrl as an image.
 */
package com.lormevio.data;

/**
 * An article of the news list.
 */
public class NoticeItem {
    private String subtitle;
    private String date;
    private String url;
    /**
     * A path, not a full address; PolicyNewsActivity joins it to an image host and hides the image
     * when it is empty.
     */
    private String thumbnailUrl;

    public String getSubtitle() {
        return subtitle;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
