// Stand-in of the kd.bos platform, not the platform itself: an entity type.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, Map<String, Object> meta) {
        super(name, null, meta);
    }
}
