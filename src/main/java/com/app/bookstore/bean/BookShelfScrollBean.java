/*
 * Getter-only record of a banner book: id, title, cover, author, category and word count, with no
 * setters or constructor arguments.
 */
package com.app.bookstore.bean;

/**
 * A book in the shelf's recommendation banner (MYBOOKSHELF "rcms").
 */
public class BookShelfScrollBean {
    private String nId;
    private String name;
    private String pic;
    private String author;
    private String classify;
    private int wordCnt;

    public String getNId() {
        return nId;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getAuthor() {
        return author;
    }

    public String getClassify() {
        return classify;
    }

    public int getWordCnt() {
        return wordCnt;
    }
}
