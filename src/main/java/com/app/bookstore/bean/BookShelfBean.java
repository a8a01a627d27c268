/*
 * Data holder for a shelf entry: name, cover picture, book id, the hcId and sId values, and an
 * update flag. The flag has a getter but no setter, so code in this class cannot change it from
 * its default false.
 */
package com.app.bookstore.bean;

/**
 * A book on the shelf (MYBOOKSHELF "ns"); offline it is built from a local UserShelfBean row.
 */
public class BookShelfBean {
    private String name;
    private String pic;
    private String nId;
    private String hcId;
    private String sId;
    private boolean update;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNId() {
        return nId;
    }

    public void setNId(String nId) {
        this.nId = nId;
    }

    public String getHcId() {
        return hcId;
    }

    public void setHcId(String hcId) {
        this.hcId = hcId;
    }

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public boolean getUpdate() {
        return update;
    }
}
