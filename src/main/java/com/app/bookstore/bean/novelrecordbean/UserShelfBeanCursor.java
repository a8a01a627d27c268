/*
 * Stores UserShelfBean objects in ObjectBox with two native collect calls, because its six string
 * fields exceed the string slots of one call. The first call, flagged PUT_FLAG_FIRST, carries four
 * strings. The second, flagged PUT_FLAG_COMPLETE, carries the other two plus downloading and the
 * object id, and returns the stored id. Property ids are copied from UserShelfBean_ constants, and
 * Factory builds the cursor for each transaction.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

@SuppressWarnings("unchecked")
public final class UserShelfBeanCursor extends Cursor<UserShelfBean> {
  private static final UserShelfBean_.UserShelfBeanIdGetter ID_GETTER = UserShelfBean_.__ID_GETTER;

  private static final int __ID_userId = UserShelfBean_.userId.id;
  private static final int __ID_novelId = UserShelfBean_.novelId.id;
  private static final int __ID_chapterId = UserShelfBean_.chapterId.id;
  private static final int __ID_novelName = UserShelfBean_.novelName.id;
  private static final int __ID_imageUrl = UserShelfBean_.imageUrl.id;
  private static final int __ID_shelfId = UserShelfBean_.shelfId.id;
  private static final int __ID_downloading = UserShelfBean_.downloading.id;

  public UserShelfBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, UserShelfBean_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(UserShelfBean entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(UserShelfBean entity) {
    String userId = entity.userId;
    // A null string is given property id 0, so the native side leaves that field out.
    int __id1 = userId != null ? __ID_userId : 0;
    String novelId = entity.novelId;
    int __id2 = novelId != null ? __ID_novelId : 0;
    String chapterId = entity.chapterId;
    int __id3 = chapterId != null ? __ID_chapterId : 0;
    String novelName = entity.novelName;
    int __id4 = novelName != null ? __ID_novelName : 0;

    collect400000(cursor, 0, PUT_FLAG_FIRST,
            __id1, userId, __id2, novelId, __id3, chapterId, __id4, novelName);

    String imageUrl = entity.imageUrl;
    int __id5 = imageUrl != null ? __ID_imageUrl : 0;
    String shelfId = entity.shelfId;
    int __id6 = shelfId != null ? __ID_shelfId : 0;

    // downloading is passed with its real id unconditionally, since an int field cannot be null.
    // The unused string slots pass id 0. An entity.id of 0 asks ObjectBox to assign a new id.
    long id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
            __id5, imageUrl, __id6, shelfId, 0, null, 0, null,
            __ID_downloading, entity.downloading,
            0, 0L, 0, 0L, 0, 0,
            0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // Writing the id back means a repeated put updates this row instead of adding another.
    entity.id = id;
    return id;
  }

  @Internal
  static final class Factory implements CursorFactory<UserShelfBean> {
    @Override
    public Cursor<UserShelfBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new UserShelfBeanCursor(tx, cursor, boxStore);
    }
  }
}
