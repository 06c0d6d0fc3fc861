// Stand-in of the kd.bos platform, not the platform itself: loads whole objects, references filled;
// the select list is not needed, as every field is loaded.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        return MemoryStore.loadSingle(entity, filters);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return MemoryStore.loadSingle(entity, filters);
    }
}
