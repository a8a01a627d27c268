/*
 * Stores NovelContentBean objects in an ObjectBox database by passing each field to the native
 * cursor in batched collect calls. The static __ID_ constants copy property ids from
 * NovelContentBean_. The nine string fields need more slots than one call has, so put makes three
 * calls. The first is flagged PUT_FLAG_FIRST and carries four strings. The second has no flag and
 * carries four more. The last is flagged PUT_FLAG_COMPLETE, carries sid, downloading, isShelf and
 * the object id, and returns the stored id. The nested Factory is what NovelContentBean_ hands out
 * so the store can build this cursor for a transaction.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

@SuppressWarnings("unchecked")
public final class NovelContentBeanCursor extends Cursor<NovelContentBean> {
  private static final NovelContentBean_.NovelContentBeanIdGetter ID_GETTER = NovelContentBean_.__ID_GETTER;

  private static final int __ID_novelId = NovelContentBean_.novelId.id;
  private static final int __ID_chapterId = NovelContentBean_.chapterId.id;
  private static final int __ID_content = NovelContentBean_.content.id;
  private static final int __ID_chapterName = NovelContentBean_.chapterName.id;
  private static final int __ID_voluName = NovelContentBean_.voluName.id;
  private static final int __ID_nextChapterID = NovelContentBean_.nextChapterID.id;
  private static final int __ID_preChapterId = NovelContentBean_.preChapterId.id;
  private static final int __ID_novelName = NovelContentBean_.novelName.id;
  private static final int __ID_sid = NovelContentBean_.sid.id;
  private static final int __ID_isShelf = NovelContentBean_.isShelf.id;
  private static final int __ID_downloading = NovelContentBean_.downloading.id;

  public NovelContentBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, NovelContentBean_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(NovelContentBean entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(NovelContentBean entity) {
    // A null string gets property id 0, which tells the native side to skip that slot, so a null
    // field is left absent rather than written as a value.
    String novelId = entity.novelId;
    int __id1 = novelId != null ? __ID_novelId : 0;
    String chapterId = entity.chapterId;
    int __id2 = chapterId != null ? __ID_chapterId : 0;
    String content = entity.content;
    int __id3 = content != null ? __ID_content : 0;
    String chapterName = entity.chapterName;
    int __id4 = chapterName != null ? __ID_chapterName : 0;

    // Only this first batch carries PUT_FLAG_FIRST, and only the completing call below passes
    // entity.id.
    collect400000(cursor, 0, PUT_FLAG_FIRST,
            __id1, novelId, __id2, chapterId, __id3, content, __id4, chapterName);

    String voluName = entity.voluName;
    int __id5 = voluName != null ? __ID_voluName : 0;
    String nextChapterID = entity.nextChapterID;
    int __id6 = nextChapterID != null ? __ID_nextChapterID : 0;
    String preChapterId = entity.preChapterId;
    int __id7 = preChapterId != null ? __ID_preChapterId : 0;
    String novelName = entity.novelName;
    int __id8 = novelName != null ? __ID_novelName : 0;

    collect400000(cursor, 0, 0,
            __id5, voluName, __id6, nextChapterID, __id7, preChapterId, __id8, novelName);

    String sid = entity.sid;
    int __id9 = sid != null ? __ID_sid : 0;

    // The closing call fills its unused string and byte slots with id 0. downloading and isShelf
    // go in numeric slots, with isShelf written as 1 for true and 0 for false. An entity.id of 0
    // asks ObjectBox to assign a new id.
    long id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
            __id9, sid, 0, null, 0, null, 0, null,
            __ID_downloading, entity.downloading,
            __ID_isShelf, entity.isShelf ? 1 : 0,
            0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // Writing the returned id back means a later put of the same object updates its row instead of
    // inserting another.
    entity.id = id;
    return id;
  }

  @Internal
  static final class Factory implements CursorFactory<NovelContentBean> {
    @Override
    public Cursor<NovelContentBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new NovelContentBeanCursor(tx, cursor, boxStore);
    }
  }
}
