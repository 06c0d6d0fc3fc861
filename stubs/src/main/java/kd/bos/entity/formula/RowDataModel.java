// Stand-in of the kd.bos platform, not the platform itself: finds a field by a plain or dotted key.
package kd.bos.entity.formula;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;

public class RowDataModel {

    /** "qty" is looked for in the type, then in its entries; "billentry.qty" in that entry only. */
    public static IDataEntityProperty findProperty(DynamicObjectType type, String key) {
        int dot = key.indexOf('.');
        if (dot > 0) {
            EntryType entry = type.getEntries().get(key.substring(0, dot));
            return entry == null ? null : findProperty(entry, key.substring(dot + 1));
        }
        if (type.getFields().contains(key)) {
            return () -> type;
        }
        for (EntryType entry : type.getEntries().values()) {
            IDataEntityProperty property = findProperty(entry, key);
            if (property != null) {
                return property;
            }
        }
        return null;
    }
}
