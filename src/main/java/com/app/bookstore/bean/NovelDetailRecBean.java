/*
 * Getter-only record of a detail-page book: id, title, description, author, cover, category, word
 * count and the hcnt count. The author-works subclass can read hcnt only through getHcnt, because
 * the field is private.
 */
package com.app.bookstore.bean;

/**
 * 详情页"推荐作品"一项（NOVEDETAIL 的 recommends）
 */
public class NovelDetailRecBean {
    private String nId;
    private String name;
    private String desc;
    private String author;
    private String pic;
    private String classify;
    private int wordCnt;
    private int hcnt;

    public String getNId() {
        return nId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getAuthor() {
        return author;
    }

    public String getPic() {
        return pic;
    }

    public String getClassify() {
        return classify;
    }

    public int getWordCnt() {
        return wordCnt;
    }

    public int getHcnt() {
        return hcnt;
    }
}
