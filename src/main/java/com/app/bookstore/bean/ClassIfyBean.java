/*
 * Holds one category entry (an id, name, count and picture string) with plain getters and setters.
 */
package com.app.bookstore.bean;

public class ClassIfyBean {
    private String cId;
    private String name;
    /**
     * Stays 0 if setCnt is never called, while the String fields stay null.
     */
    private int cnt;
    private String pic;

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getCId() {
        return cId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getCnt() {
        return cnt;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }
}
