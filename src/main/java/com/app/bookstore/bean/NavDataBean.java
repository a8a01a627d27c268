/*
 * Getter-only record of a ranked book: id, title, author, category, word count and cover; the
 * word-count getter is spelled getwordCnt.
 */
package com.app.bookstore.bean;

/**
 * One book of a ranking (RANK "ns").
 */
public class NavDataBean {
    private String nId;
    private String name;
    private String author;
    private String classify;
    private int wordCnt;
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

    public int getwordCnt() {
        return wordCnt;
    }

    public String getPic() {
        return pic;
    }
}
