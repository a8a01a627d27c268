/*
 * Supplies ObjectBox with the metadata for UserNovelHistoryBean: entity name and id, class, the
 * four Property descriptors, the id property, an id getter and the cursor factory. Each is kept in
 * a static final and returned by an EntityInfo getter. Queries use the Property constants to name
 * fields, and UserNovelHistoryBeanCursor reads their ids when writing. __INSTANCE is initialised
 * before the Property fields, which pass it to their constructors.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "UserNovelHistoryBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UserNovelHistoryBean_ implements EntityInfo<UserNovelHistoryBean> {

    public static final String __ENTITY_NAME = "UserNovelHistoryBean";

    public static final int __ENTITY_ID = 10;

    public static final Class<UserNovelHistoryBean> __ENTITY_CLASS = UserNovelHistoryBean.class;

    public static final String __DB_NAME = "UserNovelHistoryBean";

    public static final CursorFactory<UserNovelHistoryBean> __CURSOR_FACTORY = new UserNovelHistoryBeanCursor.Factory();

    @Internal
    static final UserNovelHistoryBeanIdGetter __ID_GETTER = new UserNovelHistoryBeanIdGetter();

    public final static UserNovelHistoryBean_ __INSTANCE = new UserNovelHistoryBean_();

    /**
     * The arguments are the owning entity info, ordinal, schema property id, type and name, and
     * true flags this as the id property. In this entity each ordinal is one less than its id.
     */
    public final static Property<UserNovelHistoryBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<UserNovelHistoryBean> userId = new Property<>(__INSTANCE, 1, 2, String.class, "userId");

    public final static Property<UserNovelHistoryBean> novelId = new Property<>(__INSTANCE, 2, 3, String.class, "novelId");

    public final static Property<UserNovelHistoryBean> chapterId = new Property<>(__INSTANCE, 3, 4, String.class, "chapterId");

    /**
     * Ordered to match the ordinals 0 to 3 given in the constructors above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<UserNovelHistoryBean>[] __ALL_PROPERTIES = new Property[]{
        id,
        userId,
        novelId,
        chapterId
    };

    public final static Property<UserNovelHistoryBean> __ID_PROPERTY = id;

    @Override
    public Class<UserNovelHistoryBean> getEntityClass() {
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
    public Property<UserNovelHistoryBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UserNovelHistoryBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UserNovelHistoryBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserNovelHistoryBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns the public id field, which stays 0 on a new object until a put writes the assigned
     * id back.
     */
    @Internal
    static final class UserNovelHistoryBeanIdGetter implements IdGetter<UserNovelHistoryBean> {
        @Override
        public long getId(UserNovelHistoryBean object) {
            return object.id;
        }
    }

}
