package com.app.bookstore.bean.localNovel;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox Cursor class for LocalNoveReadBean. Used for reads and writes of LocalNoveReadBean to and from the database.
 */
public final class LocalNoveReadBeanCursor extends Cursor<LocalNoveReadBean> {
    @Internal
    static final class Factory implements CursorFactory<LocalNoveReadBean> {
        @Override
        public Cursor<LocalNoveReadBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new LocalNoveReadBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final LocalNoveReadBean_.LocalNoveReadBeanIdGetter ID_GETTER = LocalNoveReadBean_.__ID_GETTER;


    /**
     * Ids follow the model, not field order: novelId is 17 and content is 6.
     */
    private final static int __ID_novelId = LocalNoveReadBean_.novelId.id;


    private final static int __ID_userId = LocalNoveReadBean_.userId.id;


    private final static int __ID_voluName = LocalNoveReadBean_.voluName.id;


    private final static int __ID_voluId = LocalNoveReadBean_.voluId.id;


    private final static int __ID_voluIndex = LocalNoveReadBean_.voluIndex.id;


    private final static int __ID_chapterId = LocalNoveReadBean_.chapterId.id;


    private final static int __ID_chapterName = LocalNoveReadBean_.chapterName.id;


    private final static int __ID_chapterIndex = LocalNoveReadBean_.chapterIndex.id;


    private final static int __ID_content = LocalNoveReadBean_.content.id;


    private final static int __ID_prevCId = LocalNoveReadBean_.prevCId.id;


    private final static int __ID_nextCId = LocalNoveReadBean_.nextCId.id;


    private final static int __ID_downloading = LocalNoveReadBean_.downloading.id;

    
    public LocalNoveReadBeanCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, LocalNoveReadBean_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public final long getId(LocalNoveReadBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table.
     * @return The ID of the object within its database table.
     */
    @Override
    public final long put(LocalNoveReadBean entity) {
        String novelId = entity.novelId;
        // Null strings go in with id 0, so no value is written for them.
        int __id1 = novelId != null ? __ID_novelId : 0;
        String userId = entity.userId;
        int __id2 = userId != null ? __ID_userId : 0;
        String voluName = entity.voluName;
        int __id3 = voluName != null ? __ID_voluName : 0;
        String voluId = entity.voluId;
        int __id4 = voluId != null ? __ID_voluId : 0;
        // Nine strings do not fit one call, so they go four at a time. PUT_FLAG_FIRST opens the put, and
        // the key stays 0 until the final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, novelId, __id2, userId, __id3, voluName,
                __id4, voluId);
        String chapterId = entity.chapterId;
        int __id5 = chapterId != null ? __ID_chapterId : 0;
        String chapterName = entity.chapterName;
        int __id6 = chapterName != null ? __ID_chapterName : 0;
        String content = entity.content;
        int __id7 = content != null ? __ID_content : 0;
        String prevCId = entity.prevCId;
        int __id8 = prevCId != null ? __ID_prevCId : 0;
        // This middle call passes flag 0, so it neither opens nor completes the put.
        collect400000(cursor, 0, 0,
                __id5, chapterId, __id6, chapterName, __id7, content,
                __id8, prevCId);
        String nextCId = entity.nextCId;
        int __id9 = nextCId != null ? __ID_nextCId : 0;

        // PUT_FLAG_COMPLETE completes the put with the entity id and returns the stored id. Only nextCId
        // remains among the strings. The three ints are always written, since they cannot be null.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id9, nextCId,
                0, null,
                0, null,
                0, null,
                __ID_voluIndex, entity.voluIndex,
                __ID_chapterIndex, entity.chapterIndex,
                __ID_downloading, entity.downloading,
                0, 0, 0, 0,
                0, 0,
                0, 0.0F,
                0, 0.0);
        // Written back so the caller's object holds the new id after its first put.
        entity.id = __assignedId;
        return __assignedId;
    }
}
