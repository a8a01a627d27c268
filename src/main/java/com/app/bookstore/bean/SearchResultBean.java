/*
 * Getter-only record of one search hit: id, title, author, description and cover picture, with no
 * setters or constructor.
 */
package com.app.bookstore.bean;

/**
 * One book found by a search (SEARCH "ns").
 */
public class SearchResultBean {
    private String nId;
    private String name;
    private String author;
    private String desc;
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

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }
}
