/*
 * Describes the NovelContentBean entity to ObjectBox: its name, numeric entity id, class, property
 * list, id property, id getter and cursor factory. Each is held in a static final and returned by
 * an EntityInfo getter. Queries use the Property constants to name fields, and
 * NovelContentBeanCursor reads each Property's id to tag the values it writes. __INSTANCE is
 * declared before the Property fields because each Property constructor receives it. Static
 * initialisers run in text order, so declaring it later would hand them null.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "NovelContentBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class NovelContentBean_ implements EntityInfo<NovelContentBean> {

    public static final String __ENTITY_NAME = "NovelContentBean";

    public static final int __ENTITY_ID = 8;

    public static final Class<NovelContentBean> __ENTITY_CLASS = NovelContentBean.class;

    public static final String __DB_NAME = "NovelContentBean";

    /**
     * Returned by getCursorFactory, so the store can open a NovelContentBeanCursor whenever it
     * needs to write this entity.
     */
    public static final CursorFactory<NovelContentBean> __CURSOR_FACTORY = new NovelContentBeanCursor.Factory();

    @Internal
    static final NovelContentBeanIdGetter __ID_GETTER = new NovelContentBeanIdGetter();

    public final static NovelContentBean_ __INSTANCE = new NovelContentBean_();

    /**
     * The arguments are the owning entity info, the ordinal position, the schema property id, the
     * type and the name. The trailing true marks this field as the id property.
     */
    public final static Property<NovelContentBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<NovelContentBean> novelId = new Property<>(__INSTANCE, 1, 2, String.class, "novelId");

    public final static Property<NovelContentBean> chapterId = new Property<>(__INSTANCE, 2, 3, String.class, "chapterId");

    public final static Property<NovelContentBean> content = new Property<>(__INSTANCE, 3, 4, String.class, "content");

    public final static Property<NovelContentBean> chapterName = new Property<>(__INSTANCE, 4, 5, String.class, "chapterName");

    public final static Property<NovelContentBean> voluName = new Property<>(__INSTANCE, 5, 6, String.class, "voluName");

    public final static Property<NovelContentBean> nextChapterID = new Property<>(__INSTANCE, 6, 7, String.class, "nextChapterID");

    public final static Property<NovelContentBean> preChapterId = new Property<>(__INSTANCE, 7, 8, String.class, "preChapterId");

    /**
     * Property ids do not follow ordinal order here: novelName is ordinal 8 with id 10, and
     * downloading is ordinal 11 with id 9. The cursor therefore takes ids from these fields rather
     * than from list positions, and changing an id changes which stored property a value lands in.
     */
    public final static Property<NovelContentBean> novelName = new Property<>(__INSTANCE, 8, 10, String.class, "novelName");

    public final static Property<NovelContentBean> sid = new Property<>(__INSTANCE, 9, 11, String.class, "sid");

    public final static Property<NovelContentBean> isShelf = new Property<>(__INSTANCE, 10, 12, boolean.class, "isShelf");

    public final static Property<NovelContentBean> downloading = new Property<>(__INSTANCE, 11, 9, int.class, "downloading");

    /**
     * The array order matches the ordinals 0 to 11 given in each constructor, not the property
     * ids.
     */
    @SuppressWarnings("unchecked")
    public final static Property<NovelContentBean>[] __ALL_PROPERTIES = new Property[]{
        id,
        novelId,
        chapterId,
        content,
        chapterName,
        voluName,
        nextChapterID,
        preChapterId,
        novelName,
        sid,
        isShelf,
        downloading
    };

    public final static Property<NovelContentBean> __ID_PROPERTY = id;

    @Override
    public Class<NovelContentBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<NovelContentBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<NovelContentBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<NovelContentBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<NovelContentBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns the public id field, which holds 0 on a new object until a put writes the assigned
     * id back.
     */
    @Internal
    static final class NovelContentBeanIdGetter implements IdGetter<NovelContentBean> {
        @Override
        public long getId(NovelContentBean object) {
            return object.id;
        }
    }

}
