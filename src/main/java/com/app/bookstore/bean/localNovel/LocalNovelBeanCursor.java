package com.app.bookstore.bean.localNovel;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox Cursor class for LocalNovelBean. Used for reads and writes of LocalNovelBean to and from the database.
 */
public final class LocalNovelBeanCursor extends Cursor<LocalNovelBean> {
    @Internal
    static final class Factory implements CursorFactory<LocalNovelBean> {
        @Override
        public Cursor<LocalNovelBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new LocalNovelBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final LocalNovelBean_.LocalNovelBeanIdGetter ID_GETTER = LocalNovelBean_.__ID_GETTER;


    /**
     * Ids follow the model: novelId is 5, pic 9 and shelfId 10.
     */
    private final static int __ID_userId = LocalNovelBean_.userId.id;


    private final static int __ID_novelId = LocalNovelBean_.novelId.id;


    private final static int __ID_novelName = LocalNovelBean_.novelName.id;


    private final static int __ID_isInShelf = LocalNovelBean_.isInShelf.id;


    private final static int __ID_shelfId = LocalNovelBean_.shelfId.id;


    private final static int __ID_chapterId = LocalNovelBean_.chapterId.id;


    private final static int __ID_pic = LocalNovelBean_.pic.id;

    
    public LocalNovelBeanCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, LocalNovelBean_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public final long getId(LocalNovelBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table.
     * @return The ID of the object within its database table.
     */
    @Override
    public final long put(LocalNovelBean entity) {
        String userId = entity.userId;
        int __id1 = userId != null ? __ID_userId : 0;
        String novelId = entity.novelId;
        int __id2 = novelId != null ? __ID_novelId : 0;
        String novelName = entity.novelName;
        int __id3 = novelName != null ? __ID_novelName : 0;
        String shelfId = entity.shelfId;
        int __id4 = shelfId != null ? __ID_shelfId : 0;
        // Six strings need two calls. This first one, with PUT_FLAG_FIRST, takes four of them with key 0.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, userId, __id2, novelId, __id3, novelName,
                __id4, shelfId);
        String chapterId = entity.chapterId;
        int __id5 = chapterId != null ? __ID_chapterId : 0;
        String pic = entity.pic;
        int __id6 = pic != null ? __ID_pic : 0;

        // PUT_FLAG_COMPLETE completes the put and returns the id. isInShelf goes in a numeric slot as 1 or 0.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id5, chapterId,
                __id6, pic,
                0, null,
                0, null,
                __ID_isInShelf, entity.isInShelf ? 1L : 0L,
                0, 0L,
                0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F,
                0, 0.0);
        entity.id = __assignedId;
        // The id and store are set before the to-many list is applied, so the relation links from
        // the stored id.
        attachEntity(entity);

        checkApplyToManyToDb(entity.arrNoveReadBean, LocalNoveReadBean.class);
        return __assignedId;
    }

    /**
     * Gives the entity the store this cursor works in. This is done on every put.
     */
    private void attachEntity(LocalNovelBean entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
