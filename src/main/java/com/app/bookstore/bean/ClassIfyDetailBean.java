/*
 * Getter-only record of a listed book: id, title, author, category, word count, description, a
 * numeric hCnt and cover. The getters are spelled getWordcnt and gethCnt, unlike the field names,
 * so callers must use them as written.
 */
package com.app.bookstore.bean;

/**
 * One book of a paged list (FINFMORE, SELECTMORE, NOVELMORE "ns").
 */
public class ClassIfyDetailBean {
    private String nId;
    private String name;
    private String author;
    private String classify;
    private int wordCnt;
    private String desc;
    private int hCnt;
    private String pic;

    public String getNId() {
        return nId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getClassify() {
        return classify;
    }

    public int getWordcnt() {
        return wordCnt;
    }

    public String getDesc() {
        return desc;
    }

    public int gethCnt() {
        return hCnt;
    }

    public String getPic() {
        return pic;
    }
}
