/*
 * ObjectBox entity for one chapter download record: indexed userId and novelId, a chapterId, and
 * two download status fields.
 */
package com.app.bookstore.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * 下载需要bean
 */
@Entity
public class DownloadBean {
    @Id
    public long id;
    @Index
    public String userId;
    @Index
    public String novelId;
    public String chapterId;
    //是否下载成功
    public boolean isdownload;
    public int downloading;
}
