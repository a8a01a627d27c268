/*
 * Supplies ObjectBox with the metadata for LocalNoveReadBean: entity name and id, one Property
 * constant per field, the id accessor and the cursor factory, each returned by one of the
 * EntityInfo methods. LocalNoveReadBeanCursor uses the id of each Property constant as the slot it
 * writes that field to, and MyObjectBox registers __INSTANCE with the store builder. Property ids
 * here are the schema ids from MyObjectBox, so a change on one side needs the same change on the
 * other.
 */
package com.app.bookstore.bean.localNovel;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox entity info class for LocalNoveReadBean.
 */
public final class LocalNoveReadBean_ implements EntityInfo<LocalNoveReadBean> {
    public static final String __DB_NAME = "LocalNoveReadBean";

    /**
     * Matches entity id 2 in MyObjectBox, which is also the target entity id of LocalNovelBean's
     * arrNoveReadBean relation.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "LocalNoveReadBean";

    public static final Class<LocalNoveReadBean> __ENTITY_CLASS = LocalNoveReadBean.class;

    public static final CursorFactory<LocalNoveReadBean> __CURSOR_FACTORY = new LocalNoveReadBeanCursor.Factory();

    @Internal
    static final LocalNoveReadBeanIdGetter __ID_GETTER = new LocalNoveReadBeanIdGetter();

    /**
     * Declared ahead of the Property fields because each passes it to its constructor; static
     * fields initialize in textual order.
     */
    public final static LocalNoveReadBean_ __INSTANCE = new LocalNoveReadBean_();

    public final static Property<LocalNoveReadBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinal 1 but model id 17: the ordinal is the position in __ALL_PROPERTIES, while the id,
     * not the ordinal, must match novelId's id(17, ...) in MyObjectBox and is the slot the cursor
     * writes to.
     */
    public final static Property<LocalNoveReadBean> novelId = new Property<>(__INSTANCE, 1, 17, String.class, "novelId");

    public final static Property<LocalNoveReadBean> userId = new Property<>(__INSTANCE, 2, 18, String.class, "userId");

    public final static Property<LocalNoveReadBean> voluName = new Property<>(__INSTANCE, 3, 13, String.class, "voluName");

    public final static Property<LocalNoveReadBean> voluId = new Property<>(__INSTANCE, 4, 14, String.class, "voluId");

    public final static Property<LocalNoveReadBean> voluIndex = new Property<>(__INSTANCE, 5, 15, int.class, "voluIndex");

    public final static Property<LocalNoveReadBean> chapterId = new Property<>(__INSTANCE, 6, 11, String.class, "chapterId");

    public final static Property<LocalNoveReadBean> chapterName = new Property<>(__INSTANCE, 7, 12, String.class, "chapterName");

    public final static Property<LocalNoveReadBean> chapterIndex = new Property<>(__INSTANCE, 8, 16, int.class, "chapterIndex");

    public final static Property<LocalNoveReadBean> content = new Property<>(__INSTANCE, 9, 6, String.class, "content");

    public final static Property<LocalNoveReadBean> prevCId = new Property<>(__INSTANCE, 10, 7, String.class, "prevCId");

    public final static Property<LocalNoveReadBean> nextCId = new Property<>(__INSTANCE, 11, 8, String.class, "nextCId");

    public final static Property<LocalNoveReadBean> downloading = new Property<>(__INSTANCE, 12, 19, int.class, "downloading");

    /**
     * Order follows the ordinals 0 to 12 given in the constructors above, one entry per field with
     * id first.
     */
    @SuppressWarnings("unchecked")
    public final static Property<LocalNoveReadBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            novelId,
            userId,
            voluName,
            voluId,
            voluIndex,
            chapterId,
            chapterName,
            chapterIndex,
            content,
            prevCId,
            nextCId,
            downloading
    };

    public final static Property<LocalNoveReadBean> __ID_PROPERTY = id;

    @Override
    public Class<LocalNoveReadBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<LocalNoveReadBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<LocalNoveReadBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LocalNoveReadBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LocalNoveReadBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * An {@link IdGetter} for LocalNoveReadBean.
     */
    @Internal
    static final class LocalNoveReadBeanIdGetter implements IdGetter<LocalNoveReadBean> {
        /**
         * Returns the raw field; the cursor's put writes the assigned id back into it.
         */
        @Override
        public long getId(LocalNoveReadBean object) {
            return object.id;
        }
    }
}
