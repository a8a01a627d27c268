/*
 * Holds the detail record for one novel: ids, name, picture, author, classify, counts, update
 * time, status, description and tags. It also keeps the first, newest and last-read chapter
 * references, a shelf flag, and lists of recommended entries and author entries. Each field has a
 * setter and getter that store and return the value as given, with no validation or copying.
 */
package com.app.bookstore.bean;

import java.util.List;

public class NovelDetailBean {
    private String nId;
    private String name;
    private String pic;
    private String author;
    private String classify;
    /**
     * Kept as a long, unlike the int counts, so totals beyond the int range fit.
     */
    private long wCnt;
    /**
     * Written by setcId and read by getCid, whose casing differs from the getCId style used in the
     * other beans.
     */
    private String cId;
    private int cCnt;
    /**
     * Kept as the string given, with no parsing into a date type.
     */
    private String updateAt;
    /**
     * A plain int with no codes defined here; it is 0 when never set.
     */
    private int status;
    private int fCnt;
    private int rCnt;
    private String desc;
    /**
     * Null until setTags is called; the list passed in is stored by reference, so later changes to
     * it show through getTags.
     */
    private List<String> tags;
    private String fcId;//首章ID
    private String lcId;//最新章节ID
    private String lcName;//最新章节名
    private String hcId;//最后阅读章节ID
    /**
     * Defaults to false and is read with getInShelf rather than an is prefix.
     */
    private boolean inShelf;
    /**
     * Both lists follow the same rule as tags: they are stored as passed and stay null until set.
     */
    private List<NovelDetailRecBean> recommends;

    private List<NovelDetailAuthorBean> authors;

    public void setNId(String nId) {
        this.nId = nId;
    }

    public String getNId() {
        return nId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getClassify() {
        return classify;
    }

    public void setWCnt(long wCnt) {
        this.wCnt = wCnt;
    }

    public long getWCnt() {
        return wCnt;
    }

    public void setCCnt(int cCnt) {
        this.cCnt = cCnt;
    }

    public int getCCnt() {
        return cCnt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setFCnt(int fCnt) {
        this.fCnt = fCnt;
    }

    public int getFCnt() {
        return fCnt;
    }

    public void setRCnt(int rCnt) {
        this.rCnt = rCnt;
    }

    public int getRCnt() {
        return rCnt;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setFcId(String fcId) {
        this.fcId = fcId;
    }

    public String getFcId() {
        return fcId;
    }

    public void setLcId(String lcId) {
        this.lcId = lcId;
    }

    public String getLcId() {
        return lcId;
    }

    public void setLcName(String lcName) {
        this.lcName = lcName;
    }

    public String getLcName() {
        return lcName;
    }

    public void setHcId(String hcId) {
        this.hcId = hcId;
    }

    public String getHcId() {
        return hcId;
    }

    public void setInShelf(boolean inShelf) {
        this.inShelf = inShelf;
    }

    public boolean getInShelf() {
        return inShelf;
    }

    public void setRecommends(List<NovelDetailRecBean> recommends) {
        this.recommends = recommends;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getCid() {
        return this.cId;
    }

    public List<NovelDetailRecBean> getRecommends() {
        return recommends;
    }

    public void setAuthors(List<NovelDetailAuthorBean> authors) {
        this.authors = authors;
    }

    public List<NovelDetailAuthorBean> getAuthors() {
        return authors;
    }
}
