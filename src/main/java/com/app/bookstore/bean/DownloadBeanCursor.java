package com.app.bookstore.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox Cursor class for DownloadBean. Used for reads and writes of DownloadBean to and from the database.
 */
public final class DownloadBeanCursor extends Cursor<DownloadBean> {
    @Internal
    static final class Factory implements CursorFactory<DownloadBean> {
        @Override
        public Cursor<DownloadBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DownloadBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final DownloadBean_.DownloadBeanIdGetter ID_GETTER = DownloadBean_.__ID_GETTER;


    /**
     * Property ids come from DownloadBean_, so chapterId is 5, not its position 3.
     */
    private final static int __ID_userId = DownloadBean_.userId.id;
    private final static int __ID_novelId = DownloadBean_.novelId.id;
    private final static int __ID_chapterId = DownloadBean_.chapterId.id;
    private final static int __ID_isdownload = DownloadBean_.isdownload.id;
    private final static int __ID_downloading = DownloadBean_.downloading.id;

    public DownloadBeanCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, DownloadBean_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public final long getId(DownloadBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table.
     *
     * @return The ID of the object within its database table.
     */
    @Override
    public final long put(DownloadBean entity) {
        String userId = entity.userId;
        // A null string is passed with id 0 instead of its property id, so no value is written for
        // it.
        int __id1 = userId != null ? __ID_userId : 0;
        String novelId = entity.novelId;
        int __id2 = novelId != null ? __ID_novelId : 0;
        String chapterId = entity.chapterId;
        int __id3 = chapterId != null ? __ID_chapterId : 0;

        // With both flags this single call opens and completes the put. Slots given id 0
        // stay empty.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, userId,
                __id2, novelId,
                __id3, chapterId,
                0, null,
                __ID_downloading, entity.downloading,
                __ID_isdownload, entity.isdownload ? 1L : 0L,
                0, 0L,
                0, 0, 0, 0,
                0, 0,
                0, 0.0F,
                0, 0.0);
        // A new entity gets its id here, so a later put of the same object updates it.
        entity.id = __assignedId;
        return __assignedId;
    }
}
