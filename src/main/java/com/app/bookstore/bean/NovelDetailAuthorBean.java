/*
 * Adds only gethCnt, an alias returning the inherited getHcnt value.
 */
package com.app.bookstore.bean;

/**
 * 详情页"作者其他作品"一项（NOVEDETAIL 的 authors）：与推荐作品同样的字段
 */
public class NovelDetailAuthorBean extends NovelDetailRecBean {

    public int gethCnt() {
        return getHcnt();
    }
}
