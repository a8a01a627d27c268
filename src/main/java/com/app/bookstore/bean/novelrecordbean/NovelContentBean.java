package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 小说内容信息
 */
@Entity
public class NovelContentBean {
    @Id
    public long id;
    public String novelId; //小说id
    //    章节id
    public String chapterId;
    /**
     * The whole chapter text is stored in one string column.
     */
    public String content;
    //      章节名称
    public String chapterName;
    //    卷名
    public String voluName;
    //    下一章节id
    public String nextChapterID;

    //    上一章节id
    public String preChapterId;
    /**
     * Uses the same 0 to 3 download codes as DownloadQueueBean.downloading.
     */
    public int downloading;//下载状态 0:未下载 1:下载中 ;2:下载错误 3:下载成功
//    小说书名
    public String novelName;
    public String sid;
    //    是否加入书架
    public boolean isShelf;
}
