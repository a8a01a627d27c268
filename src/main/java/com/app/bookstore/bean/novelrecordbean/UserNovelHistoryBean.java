/*
 * Holds one stored reading-history record linking a user, a novel and a chapter, with userId and
 * novelId indexed.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

@Entity
public class UserNovelHistoryBean {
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

}
