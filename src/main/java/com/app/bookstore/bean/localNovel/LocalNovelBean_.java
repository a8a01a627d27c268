/*
 * Describes the LocalNovelBean entity to ObjectBox: its entity name and id, its eight stored
 * properties, its primary key and a to-many link to LocalNoveReadBean. The ObjectBox runtime reads
 * these static fields through the EntityInfo getters below, and builds cursors with the factory
 * and reads ids with the getter. Queries use the Property constants, such as
 * LocalNovelBean_.novelId, to name fields.
 */
package com.app.bookstore.bean.localNovel;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

/**
 * 数据库：LocalNovelBean
 * 实体信息
 */
public final class LocalNovelBean_ implements EntityInfo<LocalNovelBean> {

    public static final String __DB_NAME = "LocalNovelBean";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "LocalNovelBean";
    public static final Class<LocalNovelBean> __ENTITY_CLASS = LocalNovelBean.class;
    public static final CursorFactory<LocalNovelBean> __CURSOR_FACTORY = new LocalNovelBeanCursor.Factory();
    /**
     * Package-private and created before __INSTANCE, so it is ready when getIdGetter is first
     * called.
     */
    @Internal
    static final LocalNovelBeanIdGetter __ID_GETTER = new LocalNovelBeanIdGetter();

    // Must be created before the properties, which reference it.
    public static final LocalNovelBean_ __INSTANCE = new LocalNovelBean_();

    /**
     * The arguments are entity, ordinal, property id, Java type, field name, primary-key flag and
     * database name; only this property sets the primary-key flag.
     */
    public static final io.objectbox.Property<LocalNovelBean> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property<LocalNovelBean> userId = new io.objectbox.Property<>(__INSTANCE, 1, 3, String.class, "userId");
    public static final io.objectbox.Property<LocalNovelBean> novelId = new io.objectbox.Property<>(__INSTANCE, 2, 5, String.class, "novelId");
    public static final io.objectbox.Property<LocalNovelBean> novelName = new io.objectbox.Property<>(__INSTANCE, 3, 6, String.class, "novelName");
    public static final io.objectbox.Property<LocalNovelBean> isInShelf = new io.objectbox.Property<>(__INSTANCE, 4, 7, boolean.class, "isInShelf");
    /**
     * The ordinal follows the declaration position (5), but the property id is 10. Property ids
     * need not match ordinals or run in order, but they must stay stable for data already stored.
     */
    public static final io.objectbox.Property<LocalNovelBean> shelfId = new io.objectbox.Property<>(__INSTANCE, 5, 10, String.class, "shelfId");

    public static final io.objectbox.Property<LocalNovelBean> chapterId = new io.objectbox.Property<>(__INSTANCE, 6, 8, String.class, "chapterId");
    public static final io.objectbox.Property<LocalNovelBean> pic = new io.objectbox.Property<>(__INSTANCE, 7, 9, String.class, "pic");

    /**
     * The array order must match the ordinals 0 to 7 given above.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<LocalNovelBean>[] __ALL_PROPERTIES = new io.objectbox.Property[] {
        id,
        userId,
        novelId,
        novelName,
        isInShelf,
        shelfId,
        chapterId,
        pic,
    };
    public static final io.objectbox.Property<LocalNovelBean> __ID_PROPERTY = id;

   /**
    * Links each LocalNovelBean to many LocalNoveReadBean rows; the trailing 1 is passed as this
    * relation's id.
    */
   public static final RelationInfo<LocalNovelBean, LocalNoveReadBean> arrNoveReadBean = new RelationInfo<>(LocalNovelBean_.__INSTANCE,
            LocalNoveReadBean_.__INSTANCE, new ToManyGetter<LocalNovelBean>() {
        @Override
        public List<LocalNoveReadBean> getToMany(LocalNovelBean getObject) {
            // Hands back the bean's own list field, so the relation reads and fills the same list
            // the bean exposes.
            return getObject.arrNoveReadBean;
        }
    },1);

    @Override
    public Class<LocalNovelBean> getEntityClass() {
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

    @Override
    public io.objectbox.Property<LocalNovelBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<LocalNovelBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<LocalNovelBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<LocalNovelBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Internal
    static final class LocalNovelBeanIdGetter implements IdGetter<LocalNovelBean> {
        @Override
        public long getId(LocalNovelBean object) {
            // Reads the field directly, so the value is whatever id the bean currently holds.
            return object.id;
        }
    }
}
