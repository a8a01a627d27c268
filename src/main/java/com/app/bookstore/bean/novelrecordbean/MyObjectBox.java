/*
 * Describes the stored schema of six record entities to the ObjectBox library and returns a store
 * builder set up for them. builder() passes the byte model from getModel() into a BoxStoreBuilder
 * and then registers each entity's companion class instance. getModel() declares, for every
 * entity, an id and uid pair, flags, and each property with a type code, its own id and uid pair
 * and optional flags, closing each entity with entityDone before the whole model is built. The
 * entity names used in getModel() correspond to the classes registered in builder().
 */
package com.app.bookstore.bean.novelrecordbean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Returns the builder unbuilt, so the caller can add further settings before opening the
     * store; each call creates a fresh builder and model.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Six entities are registered here, one for each entity block declared in getModel(),
        // though in a different order.
        builder.entity(CatalogueBean_.__INSTANCE);
        builder.entity(DownloadQueueBean_.__INSTANCE);
        builder.entity(NovelContentBean_.__INSTANCE);
        builder.entity(UserNovelHistoryBean_.__INSTANCE);
        builder.entity(UserNovelPgaeBean_.__INSTANCE);
        builder.entity(UserShelfBean_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // These pairs repeat the highest ids declared below: entity id 10 with this uid is
        // UserNovelHistoryBean's, and index id 10 on the next line is that entity's novelId index.
        modelBuilder.lastEntityId(10, 1636950000481688647L);
        modelBuilder.lastIndexId(10, 7995140549532763676L);
        // None of the entities declared below has a relation.
        modelBuilder.lastRelationId(1, 1986740527827635975L);


        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CatalogueBean");
        // lastPropertyId repeats the highest property id in the entity, here 13 for updateAt;
        // property ids need not follow declaration order, as 12, 13 and 11 further down show.
        entityBuilder.id(5, 6121122028852483529L).lastPropertyId(13, 4824195764844448012L);
        entityBuilder.flags(1);
        // Across all entities the long id field takes type code 6 with flag 1, String fields take
        // 9, int fields 5 and the boolean isShelf 1; every int and boolean property also carries
        // flag 4, while no String does.
        entityBuilder.property("id", 6).id(1, 2309896887006613676L).flags(1);
        entityBuilder.property("novelId", 9).id(2, 7618613672046255505L);
        entityBuilder.property("voluName", 9).id(3, 595995194392924509L);
        entityBuilder.property("voluId", 9).id(4, 4656818928362800411L);
        entityBuilder.property("voluIndex", 5).id(5, 6705833240398223520L).flags(4);
        entityBuilder.property("chapterId", 9).id(6, 2134569791377502529L);
        entityBuilder.property("chapterName", 9).id(7, 1737050999138723615L);
        entityBuilder.property("chapterIndex", 5).id(8, 8358922250531391160L).flags(4);
        entityBuilder.property("userId", 9).id(12, 2762413943760131284L);
        entityBuilder.property("updateAt", 5).id(13, 4824195764844448012L).flags(4);
        entityBuilder.property("downloading", 5).id(11, 785994515444408051L).flags(4);
        entityBuilder.entityDone();

        ModelBuilder.EntityBuilder entityBuilder2 = modelBuilder.entity("DownloadQueueBean");
        entityBuilder2.id(6, 8981149869153560496L).lastPropertyId(5, 3642683240794956016L);
        entityBuilder2.flags(1);
        entityBuilder2.property("id", 6).id(1, 7047250797779731566L).flags(1);
        entityBuilder2.property("novelId", 9).id(2, 422461966094081680L);
        entityBuilder2.property("chapterId", 9).id(3, 389572808597972240L);
        entityBuilder2.property("userId", 9).id(5, 3642683240794956016L);
        entityBuilder2.property("downloading", 5).id(4, 2313453666252416112L).flags(4);
        entityBuilder2.entityDone();

        ModelBuilder.EntityBuilder entityBuilder3 = modelBuilder.entity("NovelContentBean");
        entityBuilder3.id(8, 2606789880480945672L).lastPropertyId(12, 2407643986805438197L);
        entityBuilder3.flags(1);
        entityBuilder3.property("id", 6).id(1, 729477176013918154L).flags(1);
        entityBuilder3.property("novelId", 9).id(2, 6693314741232600732L);
        entityBuilder3.property("chapterId", 9).id(3, 7667908505961018908L);
        entityBuilder3.property("content", 9).id(4, 8998041536879665427L);
        entityBuilder3.property("chapterName", 9).id(5, 5173646305511885715L);
        entityBuilder3.property("voluName", 9).id(6, 6650106142945803440L);
        entityBuilder3.property("nextChapterID", 9).id(7, 5577154154773552216L);
        entityBuilder3.property("preChapterId", 9).id(8, 4494725511673838374L);
        entityBuilder3.property("novelName", 9).id(10, 2620152773944372136L);
        entityBuilder3.property("sid", 9).id(11, 7859392009846787435L);
        entityBuilder3.property("isShelf", 1).id(12, 2407643986805438197L).flags(4);
        entityBuilder3.property("downloading", 5).id(9, 7190024999664609930L).flags(4);
        entityBuilder3.entityDone();

        ModelBuilder.EntityBuilder entityBuilder4 = modelBuilder.entity("UserNovelHistoryBean");
        entityBuilder4.id(10, 1636950000481688647L).lastPropertyId(4, 6426735489707820873L);
        entityBuilder4.flags(1);
        entityBuilder4.property("id", 6).id(1, 2662773363129050749L).flags(1);
        // userId and novelId here and in UserNovelPgaeBean are the only properties with flag 2048
        // and an index id; index ids 7 to 10 are spread across these four.
        entityBuilder4.property("userId", 9).id(2, 1349642962571093387L).flags(2048).indexId(9, 919555001068213472L);
        entityBuilder4.property("novelId", 9).id(3, 6800700213590214149L).flags(2048).indexId(10, 7995140549532763676L);
        entityBuilder4.property("chapterId", 9).id(4, 6426735489707820873L);
        entityBuilder4.entityDone();

        ModelBuilder.EntityBuilder entityBuilder5 = modelBuilder.entity("UserNovelPgaeBean");
        entityBuilder5.id(4, 8055936520039027038L).lastPropertyId(5, 3837871319002793738L);
        entityBuilder5.flags(1);
        entityBuilder5.property("id", 6).id(1, 8986458378570340385L).flags(1);
        entityBuilder5.property("userId", 9).id(2, 150967934054821877L).flags(2048).indexId(7, 374507665656145513L);
        entityBuilder5.property("novelId", 9).id(3, 379075368200511831L).flags(2048).indexId(8, 6213709832504521667L);
        entityBuilder5.property("chapterId", 9).id(4, 8217856829106186086L);
        entityBuilder5.property("pagenum", 5).id(5, 3837871319002793738L).flags(4);
        entityBuilder5.entityDone();

        ModelBuilder.EntityBuilder entityBuilder6 = modelBuilder.entity("UserShelfBean");
        entityBuilder6.id(7, 3074604859610772375L).lastPropertyId(8, 6221218588361704073L);
        entityBuilder6.flags(1);
        entityBuilder6.property("id", 6).id(1, 670882855063225394L).flags(1);
        entityBuilder6.property("userId", 9).id(2, 7456911969319191915L);
        entityBuilder6.property("novelId", 9).id(3, 6510576893454440135L);
        entityBuilder6.property("chapterId", 9).id(4, 1488404116710279163L);
        entityBuilder6.property("novelName", 9).id(5, 4329659275201621924L);
        entityBuilder6.property("imageUrl", 9).id(6, 3885961553175876680L);
        entityBuilder6.property("shelfId", 9).id(7, 2261883161322311503L);
        entityBuilder6.property("downloading", 5).id(8, 6221218588361704073L).flags(4);
        entityBuilder6.entityDone();

        // Produces the byte array that builder() hands to BoxStoreBuilder.
        return modelBuilder.build();
    }
}
