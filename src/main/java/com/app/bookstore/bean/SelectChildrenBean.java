package com.app.bookstore.bean;

/**
 * One book of a select section. The hot count is kept as text, as the page shows it.
 */
public class SelectChildrenBean {
    private String nId;
    private String name;
    private String author;
    private String classify;
    private int wordCnt;
    private String desc;
    private String hCnt;
    private String pic;

    public String getNid() {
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

    public String getHcnt() {
        return hCnt;
    }

    public String getPic() {
        return pic;
    }
}
