/*
 * Static metadata for the UserShelfBean ObjectBox entity, used to build queries and by the
 * ObjectBox runtime to read and write shelf records. Eight Property descriptors, in order id,
 * userId, novelId, chapterId, novelName, imageUrl, shelfId and downloading, are collected into one
 * array. The id descriptor doubles as the ID property. The EntityInfo getters only return these
 * static constants, so one shared instance serves every caller.
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated properties. Can be used for QueryBuilder.
 */
public final class UserShelfBean_ implements EntityInfo<UserShelfBean> {
    
    public static final String __DB_NAME = "UserShelfBean";

    
    /**
     * Numeric entity id in the store model; it must stay in step with the model the cursor and
     * store were built from.
     */
    public static final int __ENTITY_ID = 7;

    
    public static final String __ENTITY_NAME = "UserShelfBean";

    
    public static final Class<UserShelfBean> __ENTITY_CLASS = UserShelfBean.class;

    
    /**
     * Creates the UserShelfBeanCursor instances that ObjectBox uses to move entities to and from
     * storage.
     */
    public static final io.objectbox.internal.CursorFactory<UserShelfBean> __CURSOR_FACTORY = new UserShelfBeanCursor.Factory();
    
    
    /**
     * Reads the primary key straight from the entity's id field, without reflection.
     */
    @Internal
    static final UserShelfBeanIdGetter __ID_GETTER = new UserShelfBeanIdGetter();
    

    
    /**
     * Declared before the Property fields because each of them passes __INSTANCE to its
     * constructor; moved below them, the static initializer would hand them null.
     */
    public final static UserShelfBean_ __INSTANCE = new UserShelfBean_();

    
        /**
         * Arguments are the owning entity info, ordinal 0, property id 1, Java type, name, the
         * flag marking this as the ID property, and the database column name.
         */
        public final static io.objectbox.Property<UserShelfBean> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    
        public final static io.objectbox.Property<UserShelfBean> userId = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "userId");

    
        public final static io.objectbox.Property<UserShelfBean> novelId = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "novelId");

    
        public final static io.objectbox.Property<UserShelfBean> chapterId = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "chapterId");

    
        public final static io.objectbox.Property<UserShelfBean> novelName = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "novelName");

    
        public final static io.objectbox.Property<UserShelfBean> imageUrl = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "imageUrl");

    
        public final static io.objectbox.Property<UserShelfBean> shelfId = new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "shelfId");

    
        public final static io.objectbox.Property<UserShelfBean> downloading = new io.objectbox.Property<>(__INSTANCE, 7, 8, int.class, "downloading");

    
        /**
         * Array order matches each property's ordinal (0 to 7), so an index into it equals the
         * ordinal given to the constructor.
         */
        @SuppressWarnings("unchecked")
        public final static io.objectbox.Property<UserShelfBean>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        userId,
        novelId,
        chapterId,
        novelName,
        imageUrl,
        shelfId,
        downloading
    };

    
    
    /** @see #id */
    public final static io.objectbox.Property<UserShelfBean> __ID_PROPERTY = id;

    

    

    @Override
    public io.objectbox.Property<UserShelfBean> getIdProperty() {
        return __ID_PROPERTY;
    }
    
    @Override
    public io.objectbox.Property<UserShelfBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public IdGetter<UserShelfBean> getIdGetter() {
        return __ID_GETTER;
    }

    
    @Override
    public io.objectbox.internal.CursorFactory<UserShelfBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
    

    
    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<UserShelfBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    
    /** Special helper class to access {@link UserShelfBean#id}, the ID property of its entity class. */
    @Internal
    static final class UserShelfBeanIdGetter implements IdGetter<UserShelfBean> {
        @Override
        public long getId(UserShelfBean object) {
            // Reads the field directly, so the entity's id must be reachable from this package.
            return object.id;
        }
    }
    

}
