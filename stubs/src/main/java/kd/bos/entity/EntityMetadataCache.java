// Stand-in of the kd.bos platform, not the platform itself: entity types read once from metadata/<entity>.json
// on the classpath; a file with a "billNo" makes a bill type.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.MemoryStore;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entity) {
        return TYPES.computeIfAbsent(entity, name -> {
            Map<String, Object> meta = MemoryStore.readJson("metadata/" + name + ".json");
            return meta.containsKey("billNo") ? new BillEntityType(name, meta) : new MainEntityType(name, meta);
        });
    }
}
