/*
 * Holds one stored record of a page number a user reached in a chapter of a novel, with userId and
 * novelId indexed.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

@Entity
public class UserNovelPgaeBean {

    @Id
    public long id;

    /**用戶id**/
    @Index
    public String userId;

    /**书籍id**/
    @Index
    public String novelId;

    /**章节id**/
    public String chapterId;

    /**页码**/
    public int pagenum;

}
