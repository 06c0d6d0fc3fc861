// Stand-in of the kd.bos platform, not the platform itself: an entry type.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    public EntryType(String name, IDataEntityType parent, Map<String, Object> meta) {
        super(name, parent, meta);
    }
}
