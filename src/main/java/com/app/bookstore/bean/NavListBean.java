package com.app.bookstore.bean;

/**
 * One ranking entry of the find page (FIND "rks"); the page puts its own "all categories" entry first.
 */
public class NavListBean {
    private String rid;
    private String name;

    public String getRid() {
        return rid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
