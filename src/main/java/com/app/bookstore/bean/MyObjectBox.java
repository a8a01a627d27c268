/*
 * Builds the ObjectBox schema for the app's three entities and hands out a store builder preloaded
 * with it. builder() serializes the model from getModel into bytes, then registers each entity
 * info instance so the store can map classes to the schema. The entity, property, index and
 * relation ids declared here must agree with those in DownloadBean_ and LocalNoveReadBean_, since
 * their cursors write each field by its property id.
 */
package com.app.bookstore.bean;

import com.app.bookstore.bean.localNovel.LocalNoveReadBean_;
import com.app.bookstore.bean.localNovel.LocalNovelBean_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
  public static BoxStoreBuilder builder() {
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(DownloadBean_.__INSTANCE);
    builder.entity(LocalNovelBean_.__INSTANCE);
    builder.entity(LocalNoveReadBean_.__INSTANCE);
    return builder;
  }

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // Each last*Id call names the highest id used of that kind together with its UID: entity 3 is
    // DownloadBean, index 6 is the novelId index on DownloadBean, and relation 1 is
    // arrNoveReadBean.
    modelBuilder.lastEntityId(3, 2768839997381199956L);
    modelBuilder.lastIndexId(6, 8264825989470511968L);
    modelBuilder.lastRelationId(1, 1986740527827635975L);

    //download 章节下载
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DownloadBean");
    entityBuilder.id(3, 2768839997381199956L).lastPropertyId(7, 5529623252549223093L);
    entityBuilder.flags(1);
    // Type codes follow the Java field types across the three entities: 6 for long, 9 for String,
    // 1 for boolean and 5 for int.
    entityBuilder.property("id", 6).id(1, 3599473413162854145L).flags(5);
    // Fields marked @Index carry flags 2048 and an indexId; chapterId, which has no @Index, has
    // neither.
    entityBuilder.property("userId", 9).id(2, 8589020840800880784L).flags(2048)
        .indexId(5, 8762430463571066880L);
    entityBuilder.property("novelId", 9).id(3, 3358465950281846173L).flags(2048)
        .indexId(6, 8264825989470511968L);
    entityBuilder.property("chapterId", 9).id(5, 8822501778179990682L);
    entityBuilder.property("isdownload", 1).id(6, 2627832172964209931L).flags(4);
    entityBuilder.property("downloading", 5).id(7, 5529623252549223093L).flags(4);
    entityBuilder.entityDone();

    //书架
    ModelBuilder.EntityBuilder entityBuilder1 = modelBuilder.entity("LocalNovelBean");
    entityBuilder1.id(1, 1124057439419401230L).lastPropertyId(10, 6042988258255155076L);
    entityBuilder1.flags(1);
    entityBuilder1.property("id", 6).id(1, 4173275096495059115L).flags(5);
    entityBuilder1.property("userId", 9).id(3, 889072229866581884L).flags(2048)
        .indexId(2, 7393457329229840613L);
    entityBuilder1.property("novelId", 9).id(5, 5426885855583785252L).flags(2048)
        .indexId(3, 7832264468433278100L);
    entityBuilder1.property("novelName", 9).id(6, 3569511199846698172L);
    entityBuilder1.property("isInShelf", 1).id(7, 5069455798661009295L).flags(4);
    entityBuilder1.property("shelfId", 9).id(10, 6042988258255155076L);
    entityBuilder1.property("chapterId", 9).id(8, 9018508164728645959L);
    entityBuilder1.property("pic", 9).id(9, 6483827500783383153L);
    // Links LocalNovelBean to entity id 2, which is LocalNoveReadBean, through relation id 1; the
    // last argument is that entity's UID as given in its id(2, ...) call.
    entityBuilder1.relation("arrNoveReadBean", 1, 1986740527827635975L, 2, 541900277794355169L);
    entityBuilder1.entityDone();

    //章节内容
    ModelBuilder.EntityBuilder entityBuilder2 = modelBuilder.entity("LocalNoveReadBean");
    // lastPropertyId is 19, the highest property id in this entity, held by downloading;
    // properties are listed in class order, not id order.
    entityBuilder2.id(2, 541900277794355169L).lastPropertyId(19, 728658844492866652L);
    entityBuilder2.flags(1);
    entityBuilder2.property("id", 6).id(1, 5383741903507606054L).flags(5);
    entityBuilder2.property("novelId", 9).id(17, 6639198327097410183L);
    entityBuilder2.property("userId", 9).id(18, 8931362111857112552L);
    entityBuilder2.property("voluName", 9).id(13, 1214333114778412454L);
    entityBuilder2.property("voluId", 9).id(14, 6409208052355469931L);
    entityBuilder2.property("voluIndex", 5).id(15, 533456739603856285L).flags(4);
    entityBuilder2.property("chapterId", 9).id(11, 3623342895172794573L);
    entityBuilder2.property("chapterName", 9).id(12, 6906843861359813361L);
    entityBuilder2.property("chapterIndex", 5).id(16, 7964981511763202879L).flags(4);
    entityBuilder2.property("content", 9).id(6, 6875909132676682110L);
    entityBuilder2.property("prevCId", 9).id(7, 9217639213546166851L);
    entityBuilder2.property("nextCId", 9).id(8, 4199738503098362275L);
    entityBuilder2.property("downloading", 5).id(19, 728658844492866652L).flags(4);
    entityBuilder2.entityDone();

    return modelBuilder.build();
  }
}
