/*
 * Stores UserNovelPgaeBean objects in ObjectBox with one native collect call that packs the three
 * string fields and the int pagenum together. Property ids come from UserNovelPgaeBean_, and the
 * nested Factory builds this cursor for a transaction.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

@SuppressWarnings("unchecked")
public final class UserNovelPgaeBeanCursor extends Cursor<UserNovelPgaeBean> {
  private static final UserNovelPgaeBean_.UserNovelPgaeBeanIdGetter ID_GETTER = UserNovelPgaeBean_.__ID_GETTER;

  private static final int __ID_userId = UserNovelPgaeBean_.userId.id;
  private static final int __ID_novelId = UserNovelPgaeBean_.novelId.id;
  private static final int __ID_chapterId = UserNovelPgaeBean_.chapterId.id;
  private static final int __ID_pagenum = UserNovelPgaeBean_.pagenum.id;

  public UserNovelPgaeBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, UserNovelPgaeBean_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(UserNovelPgaeBean entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(UserNovelPgaeBean entity) {
    String userId = entity.userId;
    // A null string gets property id 0, which makes the native side skip that field.
    int __id1 = userId != null ? __ID_userId : 0;
    String novelId = entity.novelId;
    int __id2 = novelId != null ? __ID_novelId : 0;
    String chapterId = entity.chapterId;
    int __id3 = chapterId != null ? __ID_chapterId : 0;

    // PUT_FLAG_FIRST and PUT_FLAG_COMPLETE are combined because one call writes everything.
    // pagenum is passed with its real id unconditionally, since an int cannot be null, so a page
    // number of 0 is stored as 0.
    long id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
            __id1, userId, __id2, novelId, __id3, chapterId,
            0, null, __ID_pagenum, entity.pagenum,
            0, 0L, 0, 0L, 0, 0,
            0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // The returned id is stored back, so the next put of this object updates its row.
    entity.id = id;
    return id;
  }

  @Internal
  static final class Factory implements CursorFactory<UserNovelPgaeBean> {
    @Override
    public Cursor<UserNovelPgaeBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new UserNovelPgaeBeanCursor(tx, cursor, boxStore);
    }
  }
}
