/*
 * Stored shelf entry tying a user to a novel, with chapter, name, image URL, shelfId and an int
 * downloading value. No field is indexed.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class UserShelfBean {
    @Id
    public long id;

    public String userId;

    public String novelId;

    public String chapterId;

    public String novelName;

    public String imageUrl;

    public String shelfId;

    /**是否下载**/
    public int downloading;


}
