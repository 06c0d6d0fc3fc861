// Stand-in of the kd.bos platform, not the platform itself: the in-memory store behind the service
// helpers. It holds records per entity for the life of the process, references kept as ids.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    private static final Map<String, Map<String, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private MemoryStore() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> readJson(String resource) {
        try (InputStream in = MemoryStore.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("no resource " + resource);
            }
            return JSON.readValue(in, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(resource + ": " + e.getMessage(), e);
        }
    }

    /** Empties the store, then saves the records of a data file: {"entity": [record, ...]}. */
    @SuppressWarnings("unchecked")
    public static synchronized void load(String resource) {
        TABLES.clear();
        readJson(resource).forEach((entity, records) -> {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            for (Map<String, Object> record : (List<Map<String, Object>>) records) {
                save(toObject(type, record));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> record) {
        DynamicObject obj = new DynamicObject(type);
        record.forEach((key, value) -> {
            EntryType entry = type.getEntries().get(key);
            if (entry == null) {
                obj.set(key, value);
                return;
            }
            for (Map<String, Object> row : (List<Map<String, Object>>) value) {
                obj.getDynamicObjectCollection(key).add(toObject(entry, row));
            }
        });
        return obj;
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Stores a copy, giving ids to the object and its rows, a bill number and status A where blank. */
    public static synchronized void save(DynamicObject obj) {
        MainEntityType type = (MainEntityType) obj.getDataEntityType();
        giveIds(obj);
        if (type instanceof BillEntityType) {
            String billNo = ((BillEntityType) type).getBillNo();
            if (StringUtils.isBlank(obj.getString(billNo))) {
                obj.set(billNo, type.getName().toUpperCase() + "-" + obj.getPkValue());
            }
            if (StringUtils.isBlank(obj.getString("billstatus"))) {
                obj.set("billstatus", "A");
            }
        }
        table(type.getName()).put(String.valueOf(obj.getPkValue()), copy(obj));
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", newId());
        }
        for (String entry : obj.getDataEntityType().getEntries().keySet()) {
            obj.getDynamicObjectCollection(entry).forEach(MemoryStore::giveIds);
        }
    }

    public static synchronized void delete(String entity, Object pk) {
        table(entity).remove(String.valueOf(pk));
    }

    /** A copy of the record with its references filled, or null. */
    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject stored = table(entity).get(String.valueOf(pk));
        if (stored == null) {
            return null;
        }
        DynamicObject obj = copy(stored);
        fill(obj);
        return obj;
    }

    /** Replaces the ids held in reference fields, of the object and its rows, by the loaded records. */
    public static synchronized void fill(DynamicObject obj) {
        DynamicObjectType type = obj.getDataEntityType();
        type.getRefs().forEach((field, entity) -> {
            Object value = obj.get(field);
            if (value != null && !(value instanceof DynamicObject)) {
                obj.set(field, load(entity, value));
            }
        });
        for (String entry : type.getEntries().keySet()) {
            obj.getDynamicObjectCollection(entry).forEach(MemoryStore::fill);
        }
    }

    private static DynamicObject copy(DynamicObject src) {
        DynamicObjectType type = src.getDataEntityType();
        DynamicObject copy = new DynamicObject(type);
        copy.set("id", src.getPkValue());
        for (String field : type.getFields()) {
            Object value = src.get(field);
            copy.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        for (String entry : type.getEntries().keySet()) {
            for (DynamicObject row : src.getDynamicObjectCollection(entry)) {
                copy.getDynamicObjectCollection(entry).add(copy(row));
            }
        }
        return copy;
    }

    /** The first record that the filters match, in one of its rows where they name an entry. */
    public static synchronized DynamicObject loadSingle(String entity, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        String entry = entryOf(type, Collections.emptyList(), filters);
        for (String pk : table(entity).keySet()) {
            DynamicObject obj = load(entity, pk);
            for (DynamicObject row : rows(obj, entry)) {
                if (matches(obj, entry, row, filters)) {
                    return obj;
                }
            }
        }
        return null;
    }

    /** One flat row a record, or a row of the entry that the fields or filters name. */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            fields.add(field.trim());
        }
        String entry = entryOf(type, fields, filters);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (String pk : table(entity).keySet()) {
            DynamicObject obj = load(entity, pk);
            for (DynamicObject row : rows(obj, entry)) {
                if (matches(obj, entry, row, filters)) {
                    DynamicObject line = new DynamicObject(type);
                    fields.forEach(field -> line.set(field, value(obj, entry, row, field)));
                    result.add(line);
                }
            }
        }
        return result;
    }

    private static String entryOf(MainEntityType type, List<String> fields, QFilter[] filters) {
        List<String> paths = new ArrayList<>(fields);
        Arrays.stream(filters).forEach(filter -> paths.add(filter.getProperty()));
        for (String path : paths) {
            int dot = path.indexOf('.');
            if (dot > 0 && type.getEntries().containsKey(path.substring(0, dot))) {
                return path.substring(0, dot);
            }
        }
        return null;
    }

    private static List<DynamicObject> rows(DynamicObject obj, String entry) {
        return entry == null ? Collections.singletonList(null) : obj.getDynamicObjectCollection(entry);
    }

    private static Object value(DynamicObject obj, String entry, DynamicObject row, String path) {
        return entry != null && path.startsWith(entry + ".") ? row.get(path.substring(entry.length() + 1)) : obj.get(path);
    }

    private static boolean matches(DynamicObject obj, String entry, DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters) {
            Object expected = filter.getValue();
            Collection<?> options;
            if ("=".equals(filter.getCP())) {
                options = Collections.singletonList(expected);
            } else if ("in".equals(filter.getCP())) {
                options = expected instanceof Collection ? (Collection<?>) expected : Arrays.asList((Object[]) expected);
            } else {
                // This stub understands only = and in, and any other compare type throws here,
                // while the platform's filters also take others such as > and like.
                throw new IllegalArgumentException("the stand-in filters with = and in, not " + filter.getCP());
            }
            String actual = text(value(obj, entry, row, filter.getProperty()));
            if (options.stream().noneMatch(option -> Objects.equals(text(option), actual))) {
                return false;
            }
        }
        return true;
    }

    private static String text(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : String.valueOf(value);
    }

    /** The records of an entity as plain maps, references as ids: what the gateway shows. */
    public static synchronized List<Map<String, Object>> records(String entity) {
        List<Map<String, Object>> records = new ArrayList<>();
        table(entity).values().forEach(obj -> records.add(toMap(obj)));
        return records;
    }

    private static Map<String, Object> toMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", obj.getPkValue());
        DynamicObjectType type = obj.getDataEntityType();
        type.getFields().forEach(field -> map.put(field, obj.get(field)));
        for (String entry : type.getEntries().keySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            obj.getDynamicObjectCollection(entry).forEach(row -> rows.add(toMap(row)));
            map.put(entry, rows);
        }
        return map;
    }

    private static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }
}
