package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 小说下载队列
 */
@Entity
public class DownloadQueueBean {

    /**
     * An id of 0 on put asks ObjectBox for a new id, written back here.
     */
    @Id
    public long id;

    public String novelId; //小说id
    //    章节id
    public String chapterId;
    //所属用户
    public String userId;
    //下载状态 --0:未下载 1:下载中 ;2:下载错误 3:下载成功
    public int downloading;
}
