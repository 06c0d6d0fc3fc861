// Stand-in of the kd.bos platform, not the platform itself: an entity or entry type read
// from metadata/<entity>.json: field names, reference fields with the entity they point at, and entries.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final IDataEntityType parent;
    private final Set<String> fields = new LinkedHashSet<>();
    private final Map<String, String> refs = new LinkedHashMap<>();
    private final Map<String, EntryType> entries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    protected DynamicObjectType(String name, IDataEntityType parent, Map<String, Object> meta) {
        this.name = name;
        this.parent = parent;
        fields.addAll((List<String>) meta.getOrDefault("fields", Collections.emptyList()));
        refs.putAll((Map<String, String>) meta.getOrDefault("refs", Collections.emptyMap()));
        fields.addAll(refs.keySet());
        Map<String, Map<String, Object>> entryMetas =
                (Map<String, Map<String, Object>>) meta.getOrDefault("entries", Collections.emptyMap());
        entryMetas.forEach((key, entryMeta) -> entries.put(key,
                this instanceof EntryType ? new SubEntryType(key, this, entryMeta) : new EntryType(key, this, entryMeta)));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    /** Plain and reference fields, without id and entries. */
    public Set<String> getFields() {
        return fields;
    }

    /** Reference field to the entity it points at. */
    public Map<String, String> getRefs() {
        return refs;
    }

    public Map<String, EntryType> getEntries() {
        return entries;
    }
}
