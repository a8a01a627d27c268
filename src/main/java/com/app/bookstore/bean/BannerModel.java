/*
 * Holds one banner entry (image URL, title, object id, page id and a tip text), each read and
 * written through accessors with no checks.
 */
package com.app.bookstore.bean;

public class BannerModel {
    private String imageUrl;
    private String title;
    private String objId;
    private String pageId;
    /**
     * Read and written through getTips and setTips.
     */
    private String mTips;

    public String getTips() {
        return mTips;
    }

    public void setTips(String tips) {
        mTips = tips;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getObjId() {
        return objId;
    }

    /**
     * Writes objId, the field that getObjId returns.
     */
    public void setObjectId(String objectId) {
        this.objId = objectId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
