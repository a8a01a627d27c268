/*
 * ObjectBox entity for one stored chapter: its novel, user, volume and chapter identifiers and
 * positions, text content, and the neighbouring chapter ids.
 */
package com.app.bookstore.bean.localNovel;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class LocalNoveReadBean {
    @Id
    public long id;
    public String novelId;
    public String userId;
    public String voluName;
    public String voluId;
    public int voluIndex;
    public String chapterId;
    public String chapterName;
    public int chapterIndex;
    public String content;
    public String prevCId;
    public String nextCId;
    public int downloading;
}
