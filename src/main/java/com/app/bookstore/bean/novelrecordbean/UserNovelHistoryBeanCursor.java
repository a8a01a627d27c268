/*
 * Stores UserNovelHistoryBean objects in ObjectBox through a single native collect call, since all
 * three string fields fit in that call's string slots. Property ids are copied from
 * UserNovelHistoryBean_ into static constants, and Factory lets the store create this cursor for
 * each transaction.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

@SuppressWarnings("unchecked")
public final class UserNovelHistoryBeanCursor extends Cursor<UserNovelHistoryBean> {
  private static final UserNovelHistoryBean_.UserNovelHistoryBeanIdGetter ID_GETTER = UserNovelHistoryBean_.__ID_GETTER;

  private static final int __ID_userId = UserNovelHistoryBean_.userId.id;
  private static final int __ID_novelId = UserNovelHistoryBean_.novelId.id;
  private static final int __ID_chapterId = UserNovelHistoryBean_.chapterId.id;

  public UserNovelHistoryBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, UserNovelHistoryBean_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(UserNovelHistoryBean entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(UserNovelHistoryBean entity) {
    String userId = entity.userId;
    // A null string is given property id 0, so the native side skips it instead of storing a
    // value.
    int __id1 = userId != null ? __ID_userId : 0;
    String novelId = entity.novelId;
    int __id2 = novelId != null ? __ID_novelId : 0;
    String chapterId = entity.chapterId;
    int __id3 = chapterId != null ? __ID_chapterId : 0;

    // Because one call writes everything, PUT_FLAG_FIRST and PUT_FLAG_COMPLETE are combined. Every
    // numeric, byte and float slot is passed with id 0 and is ignored.
    long id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
            __id1, userId, __id2, novelId, __id3, chapterId,
            0, null, 0, 0L, 0, 0L,
            0, 0L, 0, 0, 0, 0,
            0, 0, 0, 0.0F, 0, 0.0);
    entity.id = id;
    return id;
  }

  @Internal
  static final class Factory implements CursorFactory<UserNovelHistoryBean> {
    @Override
    public Cursor<UserNovelHistoryBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new UserNovelHistoryBeanCursor(tx, cursor, boxStore);
    }
  }
}
