// Stand-in of the kd.bos platform, not the platform itself: a sub-entry type: an entry inside an entry.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class SubEntryType extends EntryType {

    public SubEntryType(String name, IDataEntityType parent, Map<String, Object> meta) {
        super(name, parent, meta);
    }
}
