/*
 * Supplies ObjectBox with the metadata for UserNovelPgaeBean: entity name and id, class, five
 * Property descriptors, the id property, an id getter and the cursor factory. Each is held in a
 * static final and returned by an EntityInfo getter. Queries refer to fields through the Property
 * constants, and UserNovelPgaeBeanCursor reads their ids to tag written values. __INSTANCE comes
 * before the Property fields because their constructors take it and static fields initialise in
 * text order.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "UserNovelPgaeBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UserNovelPgaeBean_ implements EntityInfo<UserNovelPgaeBean> {

    public static final String __ENTITY_NAME = "UserNovelPgaeBean";

    public static final int __ENTITY_ID = 4;

    public static final Class<UserNovelPgaeBean> __ENTITY_CLASS = UserNovelPgaeBean.class;

    public static final String __DB_NAME = "UserNovelPgaeBean";

    public static final CursorFactory<UserNovelPgaeBean> __CURSOR_FACTORY = new UserNovelPgaeBeanCursor.Factory();

    @Internal
    static final UserNovelPgaeBeanIdGetter __ID_GETTER = new UserNovelPgaeBeanIdGetter();

    public final static UserNovelPgaeBean_ __INSTANCE = new UserNovelPgaeBean_();

    /**
     * The arguments are the owning entity info, ordinal, schema property id, type and name, and
     * true marks the id property. Here every ordinal is one less than its id.
     */
    public final static Property<UserNovelPgaeBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<UserNovelPgaeBean> userId = new Property<>(__INSTANCE, 1, 2, String.class, "userId");

    public final static Property<UserNovelPgaeBean> novelId = new Property<>(__INSTANCE, 2, 3, String.class, "novelId");

    public final static Property<UserNovelPgaeBean> chapterId = new Property<>(__INSTANCE, 3, 4, String.class, "chapterId");

    /**
     * pagenum is the only data field that is not a String, so the cursor writes it in a numeric
     * slot.
     */
    public final static Property<UserNovelPgaeBean> pagenum = new Property<>(__INSTANCE, 4, 5, int.class, "pagenum");

    /**
     * Ordered to match the ordinals 0 to 4 given in the constructors above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<UserNovelPgaeBean>[] __ALL_PROPERTIES = new Property[]{
        id,
        userId,
        novelId,
        chapterId,
        pagenum
    };

    public final static Property<UserNovelPgaeBean> __ID_PROPERTY = id;

    @Override
    public Class<UserNovelPgaeBean> getEntityClass() {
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
    public Property<UserNovelPgaeBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UserNovelPgaeBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UserNovelPgaeBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserNovelPgaeBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Reads the public id field directly, which is 0 on a new object until a put writes the
     * assigned id back.
     */
    @Internal
    static final class UserNovelPgaeBeanIdGetter implements IdGetter<UserNovelPgaeBean> {
        @Override
        public long getId(UserNovelPgaeBean object) {
            return object.id;
        }
    }

}
