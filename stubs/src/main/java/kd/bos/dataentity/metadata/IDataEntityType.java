// Stand-in of the kd.bos platform, not the platform itself: an entity or entry type.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    /** The type that holds this entry, null for an entity. */
    IDataEntityType getParent();
}
