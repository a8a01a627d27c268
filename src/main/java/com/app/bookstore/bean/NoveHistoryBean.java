package com.app.bookstore.bean;

/**
 * A reading-history entry (NOVEHISTORY "ns"): the book and the chapter last read.
 */
public class NoveHistoryBean {
    private String nId;
    private String name;
    private String cId;
    private String cName;
    private String time;
    private String pic;

    public String getNId() {
        return nId;
    }

    public String getName() {
        return name;
    }

    public String getCId() {
        return cId;
    }

    public String getCName() {
        return cName;
    }

    public String getTime() {
        return time;
    }

    public String getPic() {
        return pic;
    }
}
