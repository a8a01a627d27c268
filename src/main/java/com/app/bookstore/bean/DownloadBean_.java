/*
 * Describes the DownloadBean entity to ObjectBox: its name, numeric entity id, property list, id
 * accessor and cursor factory, all held in static fields that the EntityInfo methods return.
 * MyObjectBox registers __INSTANCE with the store builder, and DownloadBeanCursor reads the ids of
 * the Property constants to know which slot each field is written to. The entity id and property
 * ids here match those declared for DownloadBean in MyObjectBox's model.
 */
package com.app.bookstore.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox entity info class for DownloadBean.
 */
public final class DownloadBean_ implements EntityInfo<DownloadBean> {
    public static final String __DB_NAME = "DownloadBean";

    /**
     * Matches the id(3, ...) given to DownloadBean in MyObjectBox.getModel; the two must agree.
     */
    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "DownloadBean";

    public static final Class<DownloadBean> __ENTITY_CLASS = DownloadBean.class;

    public static final CursorFactory<DownloadBean> __CURSOR_FACTORY = new DownloadBeanCursor.Factory();

    @Internal
    static final DownloadBeanIdGetter __ID_GETTER = new DownloadBeanIdGetter();

    /**
     * Declared before the Property fields below, which each take it as their owning entity; static
     * fields initialize in textual order, so a later declaration would hand them null.
     */
    public final static DownloadBean_ __INSTANCE = new DownloadBean_();

    public final static Property<DownloadBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DownloadBean> userId = new Property<>(__INSTANCE, 1, 2, String.class, "userId");

    public final static Property<DownloadBean> novelId = new Property<>(__INSTANCE, 2, 3, String.class, "novelId");

    /**
     * The second argument is the position in __ALL_PROPERTIES and the third is the model property
     * id, here 5, which matches chapterId's id(5, ...) in MyObjectBox.
     */
    public final static Property<DownloadBean> chapterId = new Property<>(__INSTANCE, 3, 5, String.class, "chapterId");

    public final static Property<DownloadBean> isdownload = new Property<>(__INSTANCE, 4, 6, boolean.class, "isdownload");

    public final static Property<DownloadBean> downloading = new Property<>(__INSTANCE, 5, 7, int.class, "downloading");

    @SuppressWarnings("unchecked")
    public final static Property<DownloadBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            userId,
            novelId,
            chapterId,
            isdownload,
            downloading
    };

    public final static Property<DownloadBean> __ID_PROPERTY = id;

    @Override
    public Class<DownloadBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<DownloadBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DownloadBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DownloadBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DownloadBean> getCursorFactory() {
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
     * An {@link IdGetter} for DownloadBean.
     */
    @Internal
    static final class DownloadBeanIdGetter implements IdGetter<DownloadBean> {
        @Override
        public long getId(DownloadBean object) {
            return object.id;
        }
    }
}
