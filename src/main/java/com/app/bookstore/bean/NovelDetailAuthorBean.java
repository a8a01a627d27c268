package com.app.bookstore.bean;

/**
 * 详情页"作者其他作品"一项（NOVEDETAIL 的 authors）
 */
public class NovelDetailAuthorBean {
    private String nId;
    private String name;
    private String desc;
    private String author;
    private String pic;
    private String classify;
    private int wordCnt;
    private int hCnt;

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

    public int gethCnt() {
        return hCnt;
    }
}
