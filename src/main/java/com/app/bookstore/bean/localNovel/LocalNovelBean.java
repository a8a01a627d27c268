/*
 * ObjectBox entity for a book on a user's shelf, with indexed userId and novelId, display data,
 * and a to-many list of stored chapters. The cursor's put sets __boxStore and then writes pending
 * changes in arrNoveReadBean.
 */
package com.app.bookstore.bean.localNovel;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.relation.ToMany;

//书架相关

@Entity
public class LocalNovelBean {

    @Id
    public long id;
    @Index
    public String userId;
    @Index
    public String novelId;
    public String novelName;
    //false 为不在书架
    public boolean isInShelf;
    //书籍在书架中的关联id
    public String shelfId;
    public String chapterId;
    public String pic;
    /**
     * Set by the cursor when the entity is put.
     */
    transient BoxStore __boxStore;

    public ToMany<LocalNoveReadBean> arrNoveReadBean = new ToMany<>(this, LocalNovelBean_.arrNoveReadBean);

}
