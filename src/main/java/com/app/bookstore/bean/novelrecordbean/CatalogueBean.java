package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 目录表
 */
@Entity
public class CatalogueBean {
    //分类表的id
    @Id
    public long id;
    /**
     * On every put the cursor writes the ObjectBox-assigned id back into id; null strings are
     * stored as absent values.
     */
    public String novelId;//小说id
    //卷名
    public String voluName;
    //卷id
    public String voluId;
    //卷的序号
    public int voluIndex;

//    章节序号
    public int  chapterIndex;

    //    章节id
    public String chapterId;

    //章节名称
    public String chapterName;

    //所属用户
    public String  userId;

    //更新时间
    public int updateAt;
    //下载表示
    public int downloading;
}
