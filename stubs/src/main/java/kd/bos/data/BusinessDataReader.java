// Stand-in of the kd.bos platform, not the platform itself: fills the references of loaded objects.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;

public class BusinessDataReader {

    public static void loadRefence(Object[] objs, DynamicObjectType type) {
        for (Object obj : objs) {
            MemoryStore.fill((DynamicObject) obj);
        }
    }
}
